/*
 * Binds a list of Product entries to rows that each hold one CheckBox, and makes them act as a
 * single choice. Each row's position is stored as its checkbox tag, and every bound checkbox is
 * remembered in checkBoxList. When one box is checked, the listener silently unchecks all the
 * other remembered boxes, clears every Product flag, and sets the flag of the tapped row. getBox
 * returns the flagged products, which Activity_reject_list reads on confirm.
 */
package tortetro.taxi_order.dialog_reject_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import tortetro.taxi_order.R;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Product> objects;
    /**
     * Grows on every getView call, so recycled checkboxes can appear more than once; the listener
     * walks every entry.
     */
    ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();

    public BoxAdapter(Context context, ArrayList<Product> products) {
        ctx = context;
        // Keeps the caller's list itself, so flag changes made here are seen through the
        // activity's products list.
        objects = products;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // Inflated only when there is no recycled row to reuse.
            view = lInflater.inflate(R.layout.reject_btn, parent, false);
        }

        Product p = getProduct(position);

        CheckBox check = (CheckBox) view.findViewById(R.id.checkBox_reject);
        check.setText(p.name);

        // a reused row is set to its reason without telling the listener
        check.setOnCheckedChangeListener(null);
        // The position is read back in the listener as an Integer to find this row's Product.
        check.setTag(position);
        check.setChecked(p.box);
        check.setOnCheckedChangeListener(checkChangeListener);
        checkBoxList.add(check);


        return view;
    }

    // товар по позиции
    Product getProduct(int position) {
        return ((Product) getItem(position));
    }

    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Example with rows 0 to 2 and row 0 checked: tapping row 2 silently unchecks rows 0 and
        // 1, clears all flags, then sets row 2's flag; unchecking row 2 leaves every flag false.
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // снимаем отметку с остальных чекбоксов

            for (int i= 0; i < checkBoxList.size(); i++){
                // Boxes whose tag equals the tapped position, including recycled duplicates, are
                // left alone.
                if (!buttonView.getTag().equals(checkBoxList.get(i).getTag())) {
                    // The listener is detached while clearing so setChecked(false) does not
                    // re-enter this handler.
                    checkBoxList.get(i).setOnCheckedChangeListener(null);
                    checkBoxList.get(i).setChecked(false);
                    checkBoxList.get(i).setOnCheckedChangeListener(checkChangeListener);
                }
            }


            // Clearing every flag also covers rows not on screen, so at most one Product stays
            // flagged.
            for (Product p : objects )
                if (p.box) p.box = false;


            getProduct((Integer) buttonView.getTag()).box = isChecked;

        }
    };

    // выбранные элементы
    public ArrayList<Product> getBox() {
        // A new list is built on each call; it is empty when nothing is checked.
        ArrayList<Product> box = new ArrayList<Product>();
        for (Product p : objects) {
            // если отмечен
            if (p.box)
                box.add(p);
        }
        return box;
    }
}
