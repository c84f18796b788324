/*
 * Shows extra services as a list of checkboxes, one row per Product, and writes each tick straight
 * into that Product's box flag. The adapter keeps the caller's list itself, so ticks show up in
 * it. getBox collects the ticked products in list order.
 */
package tortetro.taxi_order.details_order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import tortetro.taxi_order.R;

// Список дополнительных услуг, можно отметить несколько
public class BoxAdapter extends BaseAdapter {
    LayoutInflater lInflater;
    ArrayList<Product> objects;

    public BoxAdapter(Context context, ArrayList<Product> products) {
        objects = products;
        lInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_details, parent, false);
        }
        Product p = objects.get(position);
        CheckBox check = (CheckBox) view.findViewById(R.id.checkBox_details);
        // Removes the old listener before setChecked. Otherwise, in a recycled row, setting the
        // new state would fire the old listener and write it into the product the row showed
        // before.
        check.setOnCheckedChangeListener(null);
        // A price of 0 or less shows only the name; a price of 150 shows the name followed by "
        // +150 ₽".
        check.setText(p.price > 0 ? p.name + " +" + p.price + " ₽" : p.name);
        check.setChecked(p.box);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured for this binding, so the tick is stored on the
                // product this row shows now.
                objects.get(position).box = isChecked;
            }
        });
        return view;
    }

    // выбранные услуги
    public ArrayList<Product> getBox() {
        ArrayList<Product> box = new ArrayList<Product>();
        for (Product p : objects) {
            if (p.box) box.add(p);
        }
        return box;
    }
}
