/*
 * Fills the history list when there are no orders: each row uses the item_not_order layout, and
 * the only work per row is showing or hiding the order_not view by price. Activity_history builds
 * five placeholders for it, and only the second has a price other than "0" ("99"), so that row
 * alone shows order_not.
 */
package evlazo.taxi_order.history_orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import evlazo.taxi_order.R;

import java.util.ArrayList;

public class BoxAdapter_order_not extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Order_class> objects;

    BoxAdapter_order_not(Context context, ArrayList<Order_class> products) {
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
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The layout is inflated only when no recycled row is passed in.
        if (view == null) {
            view = lInflater.inflate(R.layout.item_not_order, parent, false);
        }

        Order_class p = getProduct(position);


        // Both branches set the visibility because a recycled row may carry the other state;
        // INVISIBLE rather than GONE keeps the view's space, so row heights stay equal.
        if (p.getPrice().equals("0")) {
            view.findViewById(R.id.order_not).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.order_not).setVisibility(View.VISIBLE);
        }


        return view;
    }

    // товар по позиции
    Order_class getProduct(int position) {
        return ((Order_class) getItem(position));
    }


}
