/*
 * Hosts the order screen fragment, sets up the map kit and offers static handlers through which
 * other code hands results to the UI: trip cost and route, bonus data, order history and the
 * payment choice. Each handler works on Tools.activ_, so that activity must be set before a
 * message arrives. The bonus and history handlers turn the JSON in msg.obj into extras and start
 * the matching screen. The payment handler shows a dialog and stores the choice in Tools and in
 * preferences.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.yandex.mapkit.MapKitFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tortetro.taxi_order.history_orders.Activity_history;

// Главный экран: держит order_activity (карта, меню, тарифы)
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map kit has to be initialized before any map view is created, here before the layout
        // and the fragment holding the map.
        MapKitFactory.initialize(this);
        setContentView(R.layout.layout_main);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // only on a fresh start keeps a single order_activity.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_container, new order_activity()).commit();
        }
    }

    // Службы геолокации выключены
    public static boolean isGeoDisabled() {
        LocationManager manager = (LocationManager) Tools.activ_.getSystemService(Context.LOCATION_SERVICE);
        // Returns true only when both the GPS and the network provider are off; either one
        // switched on counts as enabled.
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Стоимость поездки и маршрут
    @SuppressLint("HandlerLeak")
    public static Handler Message_getCost = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cost request is sent before the route message is queued to order_activity.
            RequestTask_Post.send_POST_2("", "", "call_cost");
            order_activity.Message_Route_map.sendMessage(order_activity.Message_Route_map.obtainMessage());
        }
    };

    // Информация о бонусах
    @SuppressLint("HandlerLeak")
    public static Handler Message_bonus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a JSONObject. optString turns each missing key into an empty string,
            // and the extras keep the JSON key names.
            JSONObject result = (JSONObject) msg.obj;
            Intent intent = new Intent(Tools.activ_, Bonus_Activity.class);
            for (String key : new String[]{"bonus_count", "bonus_text", "referal_code", "discription", "promo_text"}) {
                intent.putExtra(key, result.optString(key));
            }
            Tools.activ_.startActivity(intent);
        }
    };

    // История заказов: list1 … list11
    @SuppressLint("HandlerLeak")
    public static Handler Message_history_orders = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONArray orders = (JSONArray) msg.obj;
            // Turns the order array into eleven parallel lists: list1 holds every order_id, list2
            // every adres_from, and so on up to list11 with every to_lon. Index i in each list
            // belongs to order i, so two orders give two entries per list, and an empty array
            // gives eleven empty lists.
            String[] keys = {"order_id", "adres_from", "adres_to", "state_name", "cost", "tip_pay", "date_time",
                    "from_lat", "from_lon", "to_lat", "to_lon"};
            Intent intent = new Intent(Tools.activ_, Activity_history.class);
            for (int k = 0; k < keys.length; k++) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    list.add(orders.optJSONObject(i).optString(keys[k]));
                }
                intent.putStringArrayListExtra("list" + (k + 1), list);
            }
            Tools.activ_.startActivity(intent);
        }
    };

    // Выбор типа оплаты
    @SuppressLint("HandlerLeak")
    public static Handler Message_state_tip_pay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The index of the chosen item is the stored code: cash is 0 and card is 1.
            final String[] names = {"Наличными", "Банковской картой"};
            new AlertDialog.Builder(Tools.activ_).setTitle("Способ оплаты")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is kept in Tools for this run and in preferences under
                            // tip_oplaty, then shown on the order screen's payment label.
                            Tools.tip_oplaty = Integer.toString(which);
                            Tools.saveText(Tools.activ_, "tip_oplaty", Tools.tip_oplaty);
                            order_activity.label_text_pay_id.setText(names[which]);
                        }
                    }).create().show();
        }
    };
}
