/*
 * Lists past orders and lets the user repeat one. onCreate fills the static products list from
 * parallel string-array extras and uses BoxAdapter_order when "list1" is non-empty; otherwise it
 * shows five placeholder rows through BoxAdapter_order_not. Tapping a row whose tip_cash is true
 * opens Dialog_Repeat. That method copies the order's coordinates and parsed address parts into
 * Tools fields, moves the order_activity map, updates its address views and calls setForm(2, "").
 * When the destination has coordinates it also sends a message through
 * MainActivity.Message_getCost. Dialog_Repeat reads get_activ and products, so it needs onCreate
 * to have run first.
 */
package tortetro.taxi_order.history_orders;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;

import java.util.ArrayList;

import tortetro.taxi_order.MainActivity;
import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;

public class Activity_history extends AppCompatActivity {

    int temp = 0;
    public static Activity get_activ;
    /**
     * Shared with Dialog_Repeat, which reads the entry at the tapped position.
     */
    public static ArrayList<Order_class> products = new ArrayList<Order_class>();

    public static BoxAdapter_order boxAdapter;
    public static BoxAdapter_order_not boxAdapter_not;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_order);
        get_activ=this;

        final ImageView imageView=(ImageView)findViewById(R.id.image_back_history);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Cleared on each creation so rows from an earlier opening do not pile up.
        products.clear();

        if (getIntent().getStringArrayListExtra("list1").size() > 0) {

            for (int i = 0; i < getIntent().getStringArrayListExtra("list1").size(); i++) {
                if (!getIntent().getStringArrayListExtra("list6").equals("0")) {
                    // Extras are parallel lists indexed by i: list2 is the from address, list3 the
                    // to address, list5 the price, list8/list9 the pickup lat/lon, list10/list11
                    // the destination lat/lon and list7 the date and time. The label fields are
                    // left empty and tip_cash is true, so every such row opens the repeat dialog.
                    // Each list must be at least as long as list1, or get(i) throws.
                    products.add(new Order_class(getIntent().getStringArrayListExtra("list2").get(i),
                            getIntent().getStringArrayListExtra("list3").get(i),
                            true, getIntent().getStringArrayListExtra("list5").get(i), "", "", "", "",
                            getIntent().getStringArrayListExtra("list8").get(i),
                            getIntent().getStringArrayListExtra("list9").get(i),
                            getIntent().getStringArrayListExtra("list10").get(i),
                            getIntent().getStringArrayListExtra("list11").get(i),
                            getIntent().getStringArrayListExtra("list7").get(i)));
                }
            }
            boxAdapter = new BoxAdapter_order(this, products);
            ListView lvMain = (ListView) findViewById(R.id.listView_order);
            lvMain.setAdapter(boxAdapter);
            lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (products.get(position).getTip_cash().equals(true) ) {
                        Activity_history.Dialog_Repeat(position, products.get(position).getFrom_adres(), products.get(position).getTo_adres());
                    }
                }
            });

        } else {
            // Five placeholder rows; only the second has tip_cash true, so tapping it closes the
            // screen. Its price is not "0", so it is also the only row where BoxAdapter_order_not
            // shows the order_not view.
            products.add(new Order_class("", "", false, "0", "", "", "", "", "0", "0", "0", "0",""));
            products.add(new Order_class("", "", true, "99", "", "", "", "", "0", "0", "0", "0",""));
            products.add(new Order_class("", "", false, "0", "", "", "", "", "0", "0", "0", "0",""));
            products.add(new Order_class("", "", false, "0", "", "", "", "", "0", "0", "0", "0",""));
            products.add(new Order_class("", "", false, "0", "", "", "", "", "0", "0", "0", "0",""));

            boxAdapter_not = new BoxAdapter_order_not(this, products);
            ListView lvMain = (ListView) findViewById(R.id.listView_order);
            lvMain.setAdapter(boxAdapter_not);
            lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (products.get(position).getTip_cash().equals(true) ) {
                        finish();
                    }
                }
            });
        }
    }
    public static void Dialog_Repeat(final int id, String adres_from2, String adres_to2) {

         // Built on the history activity stored in get_activ.
         final Dialog dialog_ = new Dialog(get_activ);

        // Not cancelable, so only the two buttons close it.
        dialog_.setCancelable(false);
        dialog_.setContentView(R.layout.dialog_bonus);
        TextView txtDiaTitle=(TextView)dialog_.findViewById(R.id.txtDiaTitle);
        String txt="Заказать снова?";
        txtDiaTitle.setText(txt);
        TextView txtDiaMsg=(TextView)dialog_.findViewById(R.id.txtDiaMsg);
        txtDiaMsg.setText(""+adres_from2+" -> "+adres_to2+"");
        final Button Button_repeat = ((Button) dialog_.findViewById(R.id.btn_AutoComplete2_ok));
        Button_repeat.setText("Повторить");

        Button_repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Coordinates are kept as strings; empty ones stay 0, and non-numeric text makes
                // parseFloat throw.
                Tools.x_order_from=products.get(id).getFrom_lat();
                Tools.y_order_from=products.get(id).getFrom_lon();

                float lat_from=0,lon_from=0;
                if (!Tools.x_order_from.equals("")) lat_from=Float.parseFloat(Tools.x_order_from);
                if (!Tools.y_order_from.equals("")) lon_from=Float.parseFloat(Tools.y_order_from);

                // The camera moves only when latitude and longitude differ, so the 0,0 left by
                // empty strings skips the move and leaves form_set_curent untouched.
                if(lon_from!=lat_from)
                {
                    Tools.form_set_curent = 2;
                    // Zoom 17 with zero azimuth and tilt.
                    order_activity.MapView_.getMap().move( new CameraPosition( new Point(lat_from, lon_from), 17.0f, 0.0f, 0.0f));
                }

                String adres_from=products.get(id).getFrom_adres();
                // Only an address with a comma after its first character is split into parts;
                // anything else goes into text_adres_title_from unchanged.
                int zapat = adres_from.lastIndexOf(",");
                if (zapat>0) {
                    // city is given in parentheses before the street
                    int place_start = adres_from.lastIndexOf("(");
                    int place_end = adres_from.lastIndexOf(")");
                    // "(Town) Main St, 5": place_start 0 < place_end 5 gives from_city "Town" and
                    // leaves "Main St, 5". The last comma then splits this into street "Main St"
                    // and house "5". Without a ')' after a '(', the city is cleared and the whole
                    // text is split.
                    if (place_start < place_end) {
                        Tools.from_city = adres_from.substring(place_start + 1, place_end);
                        adres_from = adres_from.substring(place_end + 1).trim();
                    } else Tools.from_city = "";

                    zapat = adres_from.lastIndexOf(",");
                    if (zapat > 0) {
                        Tools.from_street = adres_from.substring(0, zapat);
                        Tools.from_house = adres_from.substring(zapat + 1).trim();
                    } else {
                        Tools.from_street = adres_from;
                        Tools.from_house = "";
                    }
                    // The title views get the address with the parenthesised city removed; the
                    // city goes into its own views.
                    order_activity.text_adres_title.setText(adres_from);//Красная точка
                    order_activity.text_adres_title_from.setText(adres_from);//где вызываем заказать

                    order_activity.text_adres_cyti.setText(Tools.from_city);//Красная точка
                    order_activity.text_adres_cyti_from.setText(Tools.from_city);//где вызываем заказать
                } else {
                    order_activity.text_adres_title_from.setText(adres_from);//где вызываем заказать
                }
                // Runs in both branches, after the pickup fields are set.
                order_activity.setForm(2,"");//место нахождения установили

                String x_order_to2 = products.get(id).getTo_lat();
                String y_order_to2 = products.get(id).getTo_lon();

                float lat_to=0,lon_to=0;
                if (!x_order_to2.equals("")) lat_to=Float.parseFloat(x_order_to2);
                if (!y_order_to2.equals("")) lon_to=Float.parseFloat(y_order_to2);

                // The destination is applied only when its parsed lat and lon differ; otherwise
                // the Tools destination fields keep their previous values and no message is sent.
                if(lon_to!=lat_to)
                {
                    Tools.x_order_to=x_order_to2;
                    Tools.y_order_to=y_order_to2;

                    String string_adres="";
                    string_adres=products.get(id).getTo_adres();
                    zapat = string_adres.lastIndexOf(",");
                    // Same city, street and house split as for the pickup address.
                    if (zapat>0) {
                        int place_start = string_adres.lastIndexOf("(");
                        int place_end = string_adres.lastIndexOf(")");
                        if (place_start < place_end) {
                            Tools.to_city = string_adres.substring(place_start + 1, place_end);
                            string_adres = string_adres.substring(place_end + 1).trim();
                        } else Tools.to_city = "";

                        zapat = string_adres.lastIndexOf(",");
                        if (zapat > 0) {
                            Tools.to_street = string_adres.substring(0, zapat);
                            Tools.to_house = string_adres.substring(zapat + 1).trim();
                        } else {
                            Tools.to_street = string_adres;
                            Tools.to_house = "";
                        }
                        order_activity.text_adres_title_to.setText(string_adres);//Красная точка
                        order_activity.text_adres_cyti_to.setText(Tools.to_city);
                    } else {
                        order_activity.text_adres_title_to.setText(string_adres);//Красная точка
                    }

                    // Sent only after the destination fields in Tools are updated, so the receiver
                    // sees the new values.
                    MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
                }
                // Closes the dialog, then finishes the history screen to return to the previous
                // one.
                dialog_.cancel();
                Activity_history.get_activ.finish();
            }
        });
        final Button Button_cancel = ((Button) dialog_.findViewById(R.id.btn_AutoComplete2_cancel));
        Button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes only the dialog; the history list stays open.
                dialog_.cancel();
            }
        });
        dialog_.show();
    }
}
