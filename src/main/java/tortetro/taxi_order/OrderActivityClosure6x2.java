/*
 * Dialog button listener that rejects the current order. It posts "reject_order" for the stored
 * order id, switches the order screen to form 2, then signals its timer-cancel handler.
 */
package tortetro.taxi_order;

import android.content.DialogInterface;

class OrderActivityClosure6x2 implements DialogInterface.OnClickListener {

    OrderActivityClosure6x2(order_activity owner) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        RequestTask_Post.send_POST_2(Tools.id_order, "", "reject_order");
        order_activity.setForm(2,"");
        order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());
    }
}
