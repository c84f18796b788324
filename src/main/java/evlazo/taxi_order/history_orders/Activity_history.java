/*
 * Shows the order history list and lets the user repeat a past order. onCreate rebuilds the static
 * products list from parallel string lists in intent extras "list1" to "list11" (one Order_class
 * per index) and binds BoxAdapter_order; when "list1" is empty it shows five placeholder rows
 * through BoxAdapter_order_not instead. Tapping a real row opens Dialog_Repeat. On confirm, it
 * copies the order's start and destination into Tools and the static views of order_activity,
 * moves the map, posts a cost request to MainActivity.Message_getCost and finishes this activity.
 */
package evlazo.taxi_order.history_orders;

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

import tortetro.taxi_order.MainActivity;
import evlazo.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;

import java.util.ArrayList;

public class Activity_history extends AppCompatActivity {

    /**
     * Static handle to the latest created instance; Dialog_Repeat uses it as the dialog context
     * and to finish the screen.
     */
    public static Activity get_activ;

    // данные истории заказов
    public static ArrayList<Order_class> products = new ArrayList<Order_class>();
    public static BoxAdapter_order boxAdapter;
    public static BoxAdapter_order_not boxAdapter_not;

    /**
     * Starting index for reading the intent lists; it stays 0, so every entry is read.
     */
    int temp=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_order);
        get_activ = this;

        ((ImageView) findViewById(R.id.image_back_history)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // products is static and outlives the activity, so it is emptied first; otherwise rows
        // from an earlier opening would be appended again.
        products.clear();

        if(getIntent().getStringArrayListExtra ("list1").size()>0) {
            // The bound is the size of "list1", so every other list read below must have at least
            // as many entries, or get(i) throws IndexOutOfBoundsException.
            for (int i = temp; i < getIntent().getStringArrayListExtra ("list1").size(); i++) {

                if (!getIntent().getStringArrayListExtra ("list6").equals("0")) {

                    // The four empty strings fill the region, city, street and house slots; lists
                    // 8 to 11 fill start lat, start lon, destination lat and destination lon in
                    // that order.
                    products.add(new Order_class(
                            getIntent().getStringArrayListExtra ("list2").get(i),
                            getIntent().getStringArrayListExtra ("list3").get(i),
                            true,
                            // цена
                            getIntent().getStringArrayListExtra ("list5").get(i),

                            "",
                            "",
                            "",
                            "",

                            getIntent().getStringArrayListExtra ("list8").get(i),
                            getIntent().getStringArrayListExtra ("list9").get(i),
                            getIntent().getStringArrayListExtra ("list10").get(i),
                            getIntent().getStringArrayListExtra ("list11").get(i),
                            // дата
                            getIntent().getStringArrayListExtra ("list7").get(i)));

                }
            }

            // The adapter wraps the same products list, so a list position equals the index into
            // products.
            boxAdapter = new BoxAdapter_order(this, products);

            ListView lvMain = (ListView) findViewById(R.id.listView_order);
            lvMain.setAdapter(boxAdapter);

            lvMain.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,final int id, long arg3) {
                    // Rows built above all carry true, so a tap on any real row opens the repeat
                    // dialog.
                    if (!products.get(id).getTip_cash().equals(false)) {
                        Dialog_Repeat(id,products.get(id).getFrom_adres(),products.get(id).getTo_adres());
                    }
                }
            });

        }
        else {

            // Placeholder rows for an empty history: only the second has true and price "99",
            // which makes BoxAdapter_order_not show its marker there.
            products.add(new Order_class ("", "",
                    false, "0", "", "", "", "",
                    "0", "0", "0", "0", ""));

            products.add(new Order_class ("", "",
                    true, "99", "", "", "", "",
                    "0", "0", "0", "0", ""));

            products.add(new Order_class ("", "",
                    false, "0", "", "", "", "",
                    "0", "0", "0", "0", ""));

            products.add(new Order_class ("", "",
                    false, "0", "", "", "", "",
                    "0", "0", "0", "0", ""));

            products.add(new Order_class ("", "",
                    false, "0", "", "", "", "",
                    "0", "0", "0", "0", ""));


            boxAdapter_not = new BoxAdapter_order_not(this, products);

            ListView lvMain = (ListView) findViewById(R.id.listView_order);
            lvMain.setAdapter(boxAdapter_not);

            lvMain.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,final int id, long arg3) {
                    // Among the placeholders only the second row has true, so only a tap on it
                    // closes the screen.
                    if (!products.get(id).getTip_cash().equals(false)) {
                        finish();
                    }
                }
            });

        }


    }

   // Повтор заказа
    public static void Dialog_Repeat(final int id,String from_msg, String to_msg) {

        // Диалоговое окно
        final Dialog dialog_ = new Dialog(get_activ);
        dialog_.setCancelable(false); // Если будет true, диалог закрываетс при нажатии на back или вне диалога
        dialog_.setContentView(R.layout.dialog_bonus);

        ((TextView) dialog_.findViewById(R.id.txtDiaTitle)).setText("Заказать снова?");

        String adres_cop= from_msg + " -> " + to_msg;
        ((TextView) dialog_.findViewById(R.id.txtDiaMsg)).setText(adres_cop);

        // ОК
        Button btn_AutoComplete2_ok = (Button) dialog_.findViewById(R.id.btn_AutoComplete2_ok);
        btn_AutoComplete2_ok.setText("Повторить");
        btn_AutoComplete2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // x holds the latitude and y the longitude of the start point.
                Tools.x_order_from = products.get(id).getFrom_lat();
                Tools.y_order_from = products.get(id).getFrom_lon();

                // An empty coordinate string reads as 0; a non-numeric one would make parseFloat
                // throw.
                float koord_1_ot = Tools.x_order_from.equals("") ? 0 : Float.parseFloat(Tools.x_order_from);
                float koord_2_ot = Tools.y_order_from.equals("") ? 0 : Float.parseFloat(Tools.y_order_from);

                // When both coordinates are missing both are 0, so the camera move is skipped; it
                // is also skipped whenever latitude equals longitude.
                if(koord_1_ot != koord_2_ot) {
                    Tools.form_set_curent = 2;
                    // Centres on the start point at zoom 17 with no rotation or tilt.
                    CameraPosition cameraPosition_order = new CameraPosition(new Point(koord_1_ot, koord_2_ot), 17.0f, 0.0f, 0.0f);
                    order_activity.MapView_.getMap().move(cameraPosition_order);
                }

                String result_adres = products.get(id).getFrom_adres();

                // Addresses without a comma after the first character skip parsing: only
                // text_adres_title_from is set and Tools.from_city, from_street and from_house
                // keep their earlier values.
                int get_cyti = result_adres.lastIndexOf(",");
                if( get_cyti >0) {
                    int cyti = result_adres.lastIndexOf("(");
                    int poz_cyti = result_adres.lastIndexOf(")");
                    // Example: "(Town) Main St, 7" gives city "Town" and the rest "Main St, 7".
                    // With no brackets both indexes are -1, the test fails, and the city is
                    // cleared.
                    if(cyti < poz_cyti) {
                        Tools.from_city = result_adres.substring(cyti + 1, poz_cyti);
                        result_adres = result_adres.substring(poz_cyti + 1).trim();
                    } else {
                        Tools.from_city= "";
                    }

                    int get_street = result_adres.lastIndexOf(",");
                    if( get_street >0) {
                        // Splits at the last comma, so "Main St, 7" gives street "Main St" and
                        // house "7"; any earlier commas stay in the street.
                        Tools.from_street = result_adres.substring(0, get_street);
                        Tools.from_house = result_adres.substring(get_street + 1).trim();
                    } else {
                        Tools.from_street= result_adres;
                        Tools.from_house= "";
                    }

                    order_activity.text_adres_title.setText(result_adres);
                    order_activity.text_adres_title_from.setText(result_adres);
                    order_activity.text_adres_cyti.setText(Tools.from_city);
                    order_activity.text_adres_cyti_from.setText(Tools.from_city);

                } else {
                    order_activity.text_adres_title_from.setText(result_adres);
                }

                // Runs whichever parsing branch was taken, after the start fields are filled.
                order_activity.setForm(2, "");

                String lon_to = products.get(id).getTo_lon();
                String lat_to = products.get(id).getTo_lat();
                float koord_1_do = lon_to.equals("") ? 0 : Float.parseFloat(lon_to);
                float koord_2_do = lat_to.equals("") ? 0 : Float.parseFloat(lat_to);


                // The destination is applied only when its coordinates differ; two empty strings
                // both read as 0, so the destination fields and the cost request are skipped.
                if(koord_1_do != koord_2_do) {
                    // Same x = latitude, y = longitude convention as for the start point.
                    Tools.x_order_to = lat_to;
                    Tools.y_order_to = lon_to;
                    String result_adres_to = products.get(id).getTo_adres();

                    // Same city, street and house parsing as for the start address, writing the
                    // Tools.to_* fields and the destination views.
                    int get_cyti_to = result_adres_to.lastIndexOf(",");
                    if( get_cyti_to >0) {
                        int cyti = result_adres_to.lastIndexOf("(");
                        int poz_cyti = result_adres_to.lastIndexOf(")");
                        if(cyti < poz_cyti) {
                            Tools.to_city = result_adres_to.substring(cyti + 1, poz_cyti);
                            result_adres_to = result_adres_to.substring(poz_cyti + 1).trim();
                        } else {
                            Tools.to_city= "";
                        }

                        int get_street = result_adres_to.lastIndexOf(",");
                        if( get_street >0) {
                            Tools.to_street = result_adres_to.substring(0, get_street);
                            Tools.to_house = result_adres_to.substring(get_street + 1).trim();
                        } else {
                            Tools.to_street= result_adres_to;
                            Tools.to_house= "";
                        }

                        order_activity.text_adres_title_to.setText(result_adres_to);
                        order_activity.text_adres_cyti_to.setText(Tools.to_city);

                    } else {
                        order_activity.text_adres_title_to.setText(result_adres_to);
                    }

                    // Posts an empty message to the shared handler to start a cost request, only
                    // after a destination has been set.
                    MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
                }

                // Closes the dialog and then the history screen through the static handle.
                dialog_.cancel();
                get_activ.finish();

            }
        });

        // Cancel only closes the dialog; the history screen stays open.
        dialog_.findViewById(R.id.btn_AutoComplete2_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_.cancel();
            }
        });
        dialog_.show();
    }





}
