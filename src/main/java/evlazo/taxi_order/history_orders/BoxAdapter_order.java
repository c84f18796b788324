/*
 * Feeds the order history ListView: each row shows the start and destination address, the date and
 * time, and the price of one Order_class. The constructor stores the list reference it is given,
 * so the adapter reads Activity_history.products directly and the list position is the index into
 * it.
 */
package evlazo.taxi_order.history_orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evlazo.taxi_order.R;

import java.util.ArrayList;

public class BoxAdapter_order extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Order_class> objects;

    BoxAdapter_order(Context context, ArrayList<Order_class> products) {
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused and the layout is inflated only when none is given; every text
        // field is set below, so a reused row does not keep old values.
        if (view == null) {
            view = lInflater.inflate(R.layout.item_order, parent, false);
        }

        Order_class p = getProduct(position);

        ((TextView) view.findViewById(R.id.text_adres_from)).setText(p.getFrom_adres());

        ((TextView) view.findViewById(R.id.text_adres_to)).setText(p.getTo_adres());

        ((TextView) view.findViewById(R.id.order_date_time)).setText(p.getDate_time());

        // The exact string "0" marks a cancelled order; otherwise, for example, "350" shows as
        // "350 ₽". The comparison is on the string, so "0.00" would show as a price.
        if (p.getPrice().equals("0")) {
            ((TextView) view.findViewById(R.id.order_price)).setText("Отменен, 0 ₽");
        }
        else {
            ((TextView) view.findViewById(R.id.order_price)).setText(p.getPrice() + " ₽");
        }

        return view;
    }

    // товар по позиции
    Order_class getProduct(int position) {
        return ((Order_class) getItem(position));
    }


}
