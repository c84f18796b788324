/*
 * Adapts the shared list of Order_class entries to item_order rows. Each row shows the from and to
 * addresses, the date and time, and the price with a ruble sign, or a cancelled label when the
 * price string is exactly "0".
 */
package tortetro.taxi_order.history_orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tortetro.taxi_order.R;

public class BoxAdapter_order extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * Holds the caller's list itself, not a copy, so getCount and getView read its current
     * contents.
     */
    ArrayList<Order_class> objects;

    BoxAdapter_order(Context context, ArrayList<Order_class> str_order) {
        ctx = context;
        objects = str_order;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the order itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is given and inflates only when none is available.
        if (view == null) {
            view = lInflater.inflate(R.layout.item_order, parent, false);
        }

        Order_class p = getProduct(position);
        ((TextView) view.findViewById(R.id.text_adres_from)).setText(p.getFrom_adres());
        ((TextView) view.findViewById(R.id.text_adres_to)).setText(p.getTo_adres());

        ((TextView) view.findViewById(R.id.order_date_time)).setText(p.getDate_time());

        // Exact string match: "350" shows "350 ₽", while "0" shows the cancelled text; "0.00"
        // would still show as a price.
        if (p.getPrice().equals("0"))
            ((TextView) view.findViewById(R.id.order_price)).setText("Отменен, 0 ₽");
        else ((TextView) view.findViewById(R.id.order_price)).setText(p.getPrice()+" ₽");

        return view;
    }

    Order_class getProduct(int position) {
        return ((Order_class) getItem(position));
    }
}
