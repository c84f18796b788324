/*
 * Dialog button listener that only dismisses the dialog it belongs to; the owning activity passed
 * in is not kept.
 */
package tortetro.taxi_order;

import android.content.DialogInterface;

class OrderActivityClosure20x1 implements DialogInterface.OnClickListener {

    OrderActivityClosure20x1(order_activity owner) {}

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
