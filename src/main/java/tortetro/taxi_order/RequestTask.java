/*
 * Sends signed GET requests to the server and routes each JSON reply to the screen that needs it.
 * sendGet_2 stores the command name in the shared static command_ and queues a Volley request on
 * the lazily built queue. Its response listener restores command_ and calls get_JSOn, which picks
 * a branch by that name. Each branch either updates static fields in Tools and the activities, or
 * posts a Message to a static handler field of another activity. sendGet_ does the same signed
 * fetch synchronously with Apache HttpClient and returns the raw body instead of dispatching it.
 * Both sign the query part with getMd5Hash, and the two dialog helpers supply the waiting
 * indicators.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.runtime.image.ImageProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortetro.taxi_order.autocomplete.Activity_AutoComplect;
import tortetro.taxi_order.search_palace.Activity_palace;

/**
 * Static members hold the shared request state, one Volley queue and one current command name, for
 * every caller.
 */
public class RequestTask {

   /**
    * Milliseconds to wait for a connection in sendGet_. It is also passed there as the
    * connection-manager timeout.
    */
   static final int CONNECTION_TIMEOUT= 2000;
   /**
    * Socket read timeout in milliseconds for sendGet_. A slower read throws
    * SocketTimeoutException, which yields an empty result.
    */
   final int READ_TIMEOUT=3000;

    /**
     * Created on first use by getRequestQueue and then reused for the life of the process.
     */
    private static RequestQueue requestQueue;

    ProgressBar progressBar1;
    /**
     * Name of the command whose reply get_JSOn is about to handle. Every branch below is chosen by
     * comparing against it.
     */
    public static String command_;
    /**
     * Sent as the User-Agent header by both sendGet_ and the Volley request.
     */
    static final String USER_AGENT = "Mozilla/5.0";

    ProgressDialog progressDialog;

    /**
     * Set true once a Volley request has been built, and false again when its reply or error
     * arrives.
     */
    public static Boolean send_bool = false;

    /**
     * Dispatches a server reply on command_, so command_ must hold the request's name before the
     * call; if it is null, the first comparison throws a NullPointerException. Null or empty text
     * is ignored. A JSONException anywhere, such as from a missing key read with getString, stops
     * the rest of the branch and is only logged. Other exceptions, such as a NumberFormatException
     * from Float.parseFloat, are not caught here.
     */
    static public void get_JSOn(String response) {
        if (response != null && !response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);
                JSONObject result;
                // A reply counts as successful only when its info member is exactly "OK". Every
                // other value goes to the error branch further down, which reads fields from the
                // top-level object.
                if (jObj.getString("info").equals("OK")) {
                    // getString yields the result member as text whether the server sent a nested
                    // object or a JSON string, and it is parsed again so both forms work.
                    result = new JSONObject(jObj.getString("result"));
                    //реферальный код
                    if(command_.equals("set_referal_code")) {
                        // This is a separate if, not part of the else-if chain below, so the chain
                        // is still checked afterwards, though no later name matches.
                        Message msg = referal_activity.Message_set_info_referal.obtainMessage();
                        String info_referal = result.getString("info_referal");
                        msg.obj = info_referal;
                        referal_activity.Message_set_info_referal.sendMessage(msg);
                    }
                    //список тарифных зон
                    if (command_.equals("geo_tarif_list")) {
                        Message msg = order_activity.Message_dialog_geo_tarif.obtainMessage();
                        // The whole raw reply, not the parsed result, goes to the tariff-zone
                        // dialog handler.
                        msg.obj = response;
                        order_activity.Message_dialog_geo_tarif.sendMessage(msg);
                    } else
                    //список yandex адресов
                    if (command_.equals("get_ya_geoobjects_list")) {
                        Message m = Activity_AutoComplect.Message_get_http.obtainMessage();
                        m.obj=response;
                        Activity_AutoComplect.Message_get_http.sendMessage(m);
                    } else
                    //координаты ближайших авто
                    if (command_.equals("get_car_nearest")) {
                        JSONArray car_nearest = result.getJSONArray("car_nearest");
                    } else
                    //координаты авто которое выехало для приема заказа
                    if (command_.equals("get_car_order")) {

                    } else
                    //список всех авто
                    if (command_.equals("get_cars")) {
                        JSONArray cars = result.getJSONArray("cars");
                    } else
                    //координаты адреса ОТ
                    if (command_.equals("coordinate_adres1")) {
                        //координаты метки ОТ
                        Tools.x_order_from = result.get("adres_lat").toString();
                        // Coordinates are kept as strings in Tools. Below they are parsed, with an
                        // empty string counting as 0.
                        Tools.y_order_from = result.get("adres_lon").toString();
                        float x=0f;
                        if (!Tools.x_order_from.equals(""))
                            x = Float.parseFloat(Tools.x_order_from);
                        float y=0f;
                        if (!Tools.y_order_from.equals(""))
                            y = Float.parseFloat(Tools.y_order_from);
                        // Equal latitude and longitude are treated as invalid input. For example,
                        // both empty gives 0 and 0 and takes the error branch, while "55.75" and
                        // "37.61" pass.
                        if(x!=y) {
                            // On success, the place-search screen is closed and the map camera
                            // moves to the point at zoom 17 with no azimuth or tilt.
                            // order_activity.www then loads the URL built from the point, and
                            // MainActivity is asked to recompute the cost.
                            Activity_palace.get_activ.finish();
                            order_activity.first_search_http_adres = true;
                            order_activity.MapView_.getMap().move(
                                    new CameraPosition(new Point(x, y), 17.0f, 0.0f, 0.0f));
                            // Double.toString widens the float first, so the URL may carry extra
                            // digits. For example, 55.7f becomes "55.70000076293945", while 55.75f
                            // stays "55.75".
                            order_activity.www.loadUrl(order_activity.url(Double.toString(x), Double.toString(y)));
                            MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
                        }else{
                            //Ошибка параметров
                            Message m = order_activity.Message_dialog_toast.obtainMessage();
                            m.obj="Не верные параметры ввода адреса";
                            order_activity.Message_dialog_toast.sendMessage(m);
                            //закрываем диаогвовое окно
                            Message m2 = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                            Activity_AutoComplect.Message_set_dialog_street.sendMessage(m2);
                        }
                    } else
                    //если запрос координат ТО
                    if (command_.equals("coordinate_adres2")) {
                        // The To address is parsed the same way, and equal values are again
                        // treated as invalid.
                        Tools.x_order_to = result.get("adres_lat").toString();
                        Tools.y_order_to = result.get("adres_lon").toString();
                        float x = 0f;
                        if (!Tools.x_order_to.equals(""))
                            x = Float.parseFloat(Tools.x_order_to);
                        float y = 0f;
                        if (!Tools.y_order_to.equals(""))
                            y = Float.parseFloat(Tools.y_order_to);
                        if(x!=y) {
                            // Opens the destination map screen from the place-search activity,
                            // with int_form 1 as an extra.
                            Intent intent = new Intent(Activity_palace.get_activ, Activity_map_to.class);
                            intent.putExtra("int_form", 1);
                            Activity_palace.get_activ.startActivity(intent);
                        }else{
                            //ошибка, закрываем диалоговое окно
                            Message m = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                            m.obj="Error";
                            Activity_AutoComplect.Message_set_dialog_street.sendMessage(m);
                        }
                    } else
                    //ближайший адрес к точке ОТ
                    if (command_.equals("nearest_object")) {
                        // Both nearest-address commands write the same req_lat and req_lon fields
                        // on order_activity. They differ only in which screen's handler receives
                        // the raw reply.
                        order_activity.req_lat = result.get("adres_lat").toString();
                        order_activity.req_lon = result.get("adres_lon").toString();

                        Message msg = order_activity.Message_dialog_adres_set.obtainMessage();
                        msg.obj = response;
                        order_activity.Message_dialog_adres_set.sendMessage(msg);

                    } else
                    //ближайший адрес к точке ТО
                    if (command_.equals("nearest_object_to")) {
                        order_activity.req_lat = result.get("adres_lat").toString();
                        order_activity.req_lon = result.get("adres_lon").toString();

                        Message msg = Activity_map_to.Message_dialog_adres_set.obtainMessage();
                        msg.obj = response;
                        Activity_map_to.Message_dialog_adres_set.sendMessage(msg);

                    } else
                    //получение данных отправителя заказа
                    if (command_.equals("get_sender_order")) {
                    } else
                    //информация о тарифе
                    if (command_.equals("info_tarif")) {
                    } else
                    //список тарифов
                    if (command_.equals("tariffs")) {
                        JSONArray tariffs = result.getJSONArray("tariffs");
                    } else
                    //дополнительные данные
                    if (command_.equals("dop_details")) {
                        JSONArray list_details = result.getJSONArray("list_details");
                    } else
                    //список причин отмены заказа
                    if (command_.equals("get_list_reject")) {
                        // The array itself is sent as msg.obj, so the receiver gets a JSONArray
                        // rather than text.
                        JSONArray list_reject = result.getJSONArray("list_reject");
                        Message msg = order_activity.Message_reject_list.obtainMessage();
                        msg.obj = list_reject;
                        order_activity.Message_reject_list.sendMessage(msg);

                    } else
                    //список городов
                    if (command_.equals("city_list")) {
                        JSONArray list_city = result.getJSONArray("list_city");
                    } else
                    //время задержки до запроса
                    if (command_.equals("clock")) {
                        // get(...).toString() accepts a number or a string for block_time and
                        // always hands the handler text.
                        String block_time = result.get("block_time").toString();
                        Message msg = order_activity.Message_clock.obtainMessage();
                        msg.obj = block_time;
                        order_activity.Message_clock.sendMessage(msg);
                    } else
                    //получение статуса заказа
                    if (command_.equals("order_info")) {

                        // The full reply is parsed again because the code member sits at top
                        // level, beside result, not inside it.
                        JSONObject jObj2 = new JSONObject(response);
                        // Code "6" is handled before state_code. It cancels the order only while
                        // an id_order is still saved, so a repeated reply after cancelling does
                        // nothing.
                        if (jObj2.getString("code").equals("6")) {

                            String id_order = Tools.loadText(Tools.activ_, "id_order");
                            if (id_order.equals("")) {

                            } else {
                                //отмена заказа
                                Tools.saveText(Tools.activ_, "id_order", "");
                                Tools.driver_id="";
                                order_activity.setForm(4, "Заказ отменен!");
                                order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());
                            }
                        } else {
                            //Машина у дверей
                            if (result.getString("state_code").equals("car_at_place"))
                                if (!Tools.loadText(Tools.activ_, "state_id_ring").equals(Tools.loadText(Tools.activ_, "id_order"))) {
                                    Tools.saveText(Tools.activ_, "state_id_ring", Tools.loadText(Tools.activ_, "id_order"));
                                }

                            // A rejected order clears the id both in storage and in
                            // Tools.id_order, clears the saved addresses through the handler, and
                            // shows form 4. The preliminary cost is not read on this path.
                            if (result.getString("state_code").equals("rejected")) {
                                Tools.saveText(Tools.activ_, "id_order", "");
                                Tools.id_order = "";
                                Message m = order_activity.Message_clear_adres_tools.obtainMessage();
                                order_activity.Message_clear_adres_tools.sendMessage(m);
                                Tools.driver_id="";
                                order_activity.setForm(4, "Заказ отменен!");
                                order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());

                            } else {

                                //Из полученного состояния заказа, определяем его текущее состояние
                                String state_name = result.getString("state_name");
                                // Each getString throws JSONException when its key is absent. That
                                // abandons the rest of order_info handling, including the cost
                                // fields at the end.
                                String car_time = result.getString("car_time");
                                String car_discription = result.getString("car_description");
                                Tools.driver_tel = result.getString("driver_tel");
                                String fio = result.getString("driver_fio");
                                String state_code = result.getString("state_code");
                                String driver_id = result.getString("driver_id");

                                // A driver counts as assigned when driver_id is non-empty and not
                                // "0". For example, "" or "0" takes the waiting branch instead.
                                if (driver_id.length() > 0 && !driver_id.equals("0")) {

                                    order_activity.set_info_driver(fio, result.getString("car_discription"), result.getString("car_nomer"));

                                    String adres_lon_start = result.getString("adres_lon_start");
                                    String adres_lat_start = result.getString("adres_lat_start");
                                    // The start address becomes the From point in Tools, replacing
                                    // any value set earlier by coordinate_adres1.
                                    Tools.x_order_from = adres_lat_start;
                                    Tools.y_order_from = adres_lon_start;

                                    String car_lat = "";
                                    String car_lon = "";
                                    // The car position comes from the first entry of
                                    // detail_drivers_info. If that array is missing or empty, or
                                    // holds unparsable text, the exception is swallowed, and any
                                    // car_point field not yet assigned keeps its previous value.
                                    try {
                                        car_lat = result.getJSONArray("detail_drivers_info").getJSONObject(0).getString("car_lat");
                                        car_lon = result.getJSONArray("detail_drivers_info").getJSONObject(0).getString("car_lon");
                                        Tools.car_point_x = Float.parseFloat(car_lat);
                                        Tools.car_point_y = Float.parseFloat(car_lon);
                                    } catch (Exception e) {
                                    }

                                    float x = 0f;
                                    if (!Tools.x_order_from.equals(""))
                                        x = Float.parseFloat(Tools.x_order_from);
                                    float y = 0f;
                                    if (!Tools.y_order_from.equals(""))
                                        y = Float.parseFloat(Tools.y_order_from);

                                    //Принят
                                    if (state_code.equals("car_assigned")) {
                                        // Both car_assigned and car_at_place show form 5 with the
                                        // server's state name and message order_activity to place
                                        // the marks. executing shows form 6 instead, and completed
                                        // shows form 7.
                                        order_activity.setForm(5, state_name);
                                        order_activity.Message_set_im_Coordinate.sendMessage(order_activity.Message_set_im_Coordinate.obtainMessage());
                                    } else
                                    //Авто на месте
                                    if (state_code.equals("car_at_place")) {

                                        order_activity.setForm(5, state_name);
                                        order_activity.Message_set_im_Coordinate.sendMessage(order_activity.Message_set_im_Coordinate.obtainMessage());

                                    } else
                                    //В пути
                                    if (state_code.equals("executing")) {
                                        order_activity.setForm(6, state_name);
                                        order_activity.Message_set_car_moved.sendMessage(order_activity.Message_set_car_moved.obtainMessage());
                                    } else
                                    //Выполнен
                                    if (state_code.equals("completed")) {

                                        //удаляем метки
                                        order_activity.MapView_.getMap().getMapObjects().clear();

                                        // Form 7 gets the cost details rewrapped as one object: an
                                        // array [..] becomes {"detail_cost_info":[..]}.
                                        order_activity.setForm(7, "{\"detail_cost_info\":" + result.getJSONArray("detail_cost_info").toString() + "}");

                                    }
                                } else {

                                    // Without a driver, the From point is still refreshed from the
                                    // start address before form 3 is shown.
                                    String adres_lat_start = result.getString("adres_lat_start");
                                    String adres_lon_start = result.getString("adres_lon_start");
                                    Tools.x_order_from = adres_lat_start;
                                    Tools.y_order_from = adres_lon_start;

                                    if (driver_id.length() > 0 && !driver_id.equals("0")) {
                                        order_activity.Message_set_im_Coordinate.sendMessage(order_activity.Message_set_im_Coordinate.obtainMessage());
                                    }

                                    //Машина не найдена активная ожидание
                                    order_activity.setForm(3, state_name);


                                    // Nearest cars are drawn only for state new. The map is
                                    // cleared first so marks from the previous status reply do not
                                    // pile up.
                                    if (state_code.equals("new")) {
                                        //выводим координаты ближайших автомобилей

                                        JSONArray car_nearest = result.getJSONArray("car_nearest");

                                        order_activity.MapView_.getMap().getMapObjects().clear();
                                        // Adds one placemark per entry with the car_taxi icon, and
                                        // an empty coordinate becomes 0. An empty array leaves the
                                        // map clear.
                                        for (int i = 0; i < car_nearest.length(); i++) {
                                            String car_lat_n = car_nearest.getJSONObject(i).getString("car_lat");
                                            String car_lon_n = car_nearest.getJSONObject(i).getString("car_lon");

                                            float x2 = 0f;
                                            if (!car_lat_n.equals(""))
                                                x2 = Float.parseFloat(car_lat_n);
                                            float y2 = 0f;
                                            if (!car_lon_n.equals(""))
                                                y2 = Float.parseFloat(car_lon_n);

                                            PlacemarkMapObject  mark = order_activity.MapView_.getMap().getMapObjects().addPlacemark(
                                                    new Point(x2, y2));

                                            mark.setOpacity(1f);                                                 // задаем иконку метки
                                            mark.setIcon(
                                                    ImageProvider.fromResource(Tools.activ_, R.drawable.car_taxi));

                                        }
                                    }
                                }

                                //предварительная стоимость
                                Tools.predvar_cost_detali = result.getString("predv_cost");
                                // The preliminary cost and discount are stored for every state
                                // except rejected, and only when every earlier read in this block
                                // succeeded.
                                Tools.predvar_discount_detali = result.getString("predv_discount");

                            }
                        }
                    }else
                    //информация о бонусах
                    if (command_.equals("bonus_info")) {
                        // The parsed result object itself is passed, not its text.
                        Message msg = MainActivity.Message_bonus.obtainMessage();
                        msg.obj = result;
                        MainActivity.Message_bonus.sendMessage(msg);

                    }else
                    if (command_.equals("history_order")) {
                        JSONArray LIST_REPORT_ORDER = result.getJSONArray("LIST_REPORT_ORDER");
                        Message m = MainActivity.Message_history_orders.obtainMessage();
                        m.obj=LIST_REPORT_ORDER;
                        MainActivity.Message_history_orders.sendMessage(m);

                    }else
                    if (command_.equals("referal_info")) {
                        String referal_tel = result.get("referal_tel").toString();
                        // Starts the referral screen from Tools.activ_, with the referral phone
                        // under the extra key "referal".
                        Intent myIntent = new Intent(Tools.activ_, referal_activity.class);
                        myIntent.putExtra("referal",referal_tel);
                        Tools.activ_.startActivity(myIntent);
                    }else
                    //3д авторизация
                    if (command_.equals("get_3dautoriz")) {
                        // On success, the pending id held in Tools.for_save_pay_id_order_recur
                        // becomes the saved pay_order_id, both in storage and in memory.
                        Tools.saveText(Tools.activ_,"pay_order_id",Tools.for_save_pay_id_order_recur);
                        Tools.pay_order_id = Tools.for_save_pay_id_order_recur;
                        Message msg_dialog_toast= order_activity.Message_dialog_toast.obtainMessage();
                        msg_dialog_toast.obj="Карта Успешно Привязана!";
                        order_activity.Message_dialog_toast.sendMessage(msg_dialog_toast);

                        // Tools.resultActiv is finished only when it is set, so this path also
                        // works when that screen was never opened.
                        if (Tools.resultActiv != null)
                            Tools.resultActiv.finish();
                    }else
                    //получение значение отмеченной типа оплаты
                    if (command_.equals("get_list_pay")) {
                        // The handler gets an empty message; nothing from the reply is passed on.
                        MainActivity.Message_state_tip_pay.sendMessage(MainActivity.Message_state_tip_pay.obtainMessage());
                    }else
                    //статус выполнения отвязки карты
                    if (command_.equals("get_cancel_3dautoriz")) {
                        Message msg_dialog_toast= order_activity.Message_dialog_toast.obtainMessage();
                        msg_dialog_toast.obj="Вы отвязали карту!";
                        order_activity.Message_dialog_toast.sendMessage(msg_dialog_toast);

                        // The card screen gets the same null check before it is finished.
                        if (Tools.activ_card != null)
                            Tools.activ_card.finish();
                    }else
                    //дополнительные данные для электронной оплаты
                    if (command_.equals("get_check_pay_order")) {

                        // get(...).toString() keeps the three payment values as text, whatever
                        // JSON type the server uses. They are stored in Tools before the
                        // registration message is sent.
                        Tools.alba_service_id = result.get("alba_service_id").toString();
                        Tools.alba_key = result.get("alba_key").toString();
                        Tools.alba_secret_key  = result.get("alba_secret_key").toString();
                        Message m = order_activity.Message_open_pay_register.obtainMessage();
                        order_activity.Message_open_pay_register.sendMessage(m);

                    }
                } else {
                    //ошибка запроса не заходя в обработки в самом запросе
                    if (command_.equals("coordinate_adres1") || command_.equals("coordinate_adres2")) {
                        //координаты метки ОТ
                        Tools.x_order_from = jObj.get("adres_lat").toString();
                        // On failure, the coordinates are read from the top-level object because
                        // there is no parsed result here. Equal values, for example both empty,
                        // show the toast and close the street dialog. Distinct values do nothing
                        // more.
                        Tools.y_order_from = jObj.get("adres_lon").toString();
                        float x=0f;
                        if (!Tools.x_order_from.equals(""))
                            x = Float.parseFloat(Tools.x_order_from);
                        float y=0f;
                        if (!Tools.y_order_from.equals(""))
                            y = Float.parseFloat(Tools.y_order_from);
                        if(x==y) {
                            //Ошибка параметров
                            Message m = order_activity.Message_dialog_toast.obtainMessage();
                            m.obj="Не верные параметры ввода адреса";
                            order_activity.Message_dialog_toast.sendMessage(m);
                            //закрываем диаогвовое окно
                            Message m2 = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                            Activity_AutoComplect.Message_set_dialog_street.sendMessage(m2);
                        }
                    } else
                        //ошибка тарифной зоны
                    if (command_.equals("geo_tarif_list")) {
                        // Tariffs are reset before form 0 shows the server's info_tarif text,
                        // which is still read from result even though info was not OK.
                        order_activity.set_tarifs_null();
                        JSONObject result2 = new JSONObject(jObj.getString("result"));
                        order_activity.setForm(0, result2.get("info_tarif").toString());
                    }else
                        //возврат информации о тарифах
                    if (command_.equals("tariffs")) {
                        JSONObject result2 = new JSONObject(jObj.getString("result"));
                        String info_tarif = result2.get("info_tarif").toString();

                    }else
                    //ошибка при 3Д авторизации заказа
                    if (command_.equals("get_3dautoriz")) {

                    }else
                    //ошибка при определении типа оплаты
                    if (command_.equals("get_list_pay")) {
                        // Any failure of the payment-type query is reported to the user as cash
                        // only.
                        Message msg_dialog_toast= order_activity.Message_dialog_toast.obtainMessage();
                        msg_dialog_toast.obj="Оплата возможна только наличными.";
                        order_activity.Message_dialog_toast.sendMessage(msg_dialog_toast);

                    }else
                    //ошибка при отвязке карты
                    if (command_.equals("get_cancel_3dautoriz")) {
                        // A failed unlink clears the stored pay_order_id.
                        Tools.saveText(Tools.activ_,"pay_order_id","");
                    } else
                    //ошибка получения доп данных ду электронной оплаты
                    if (command_.equals("get_check_pay_order")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        // The toast text comes from result.text. If result is missing,
                        // JSONException ends the handling without a toast.
                        JSONObject result2 = new JSONObject(jObj.getString("result"));
                        msg.obj = result2.get("text").toString();
                        order_activity.Message_dialog_toast.sendMessage(msg);

                    }else
                    //ошибка при регистрации карты
                    if (command_.equals("get_check_pay_order_oplata")) {
                        Message msg_dialog_toast= order_activity.Message_dialog_toast.obtainMessage();
                        msg_dialog_toast.obj="Регистрация карт временно приостановлена";
                        order_activity.Message_dialog_toast.sendMessage(msg_dialog_toast);

                    }

                }

            } catch (JSONException e) {
                // Only JSONException is caught. It is logged under the tag "JSON Parser", and the
                // caller gets no signal.
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

        }
    }

    /**
     * Returns the MD5 of input's bytes in the platform default charset as 32 lowercase hex digits,
     * or null if MD5 is unavailable. BigInteger with signum 1 reads the digest as a positive
     * number, so toString(16) has no minus sign but drops leading zeros.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            // Restores the dropped zeros. A digest starting with byte 0x0A prints 31 digits and
            // gets one "0"; one starting 0x00 0x3F prints 30 digits and gets two.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Synchronous variant that fetches PLACES_API_BASE + id_command + send_get on the calling
     * thread. It returns the body with its lines joined without separators, or "" for a null
     * command or any failure. On success it blocks for the network time plus a pause of about 500
     * ms.
     */
    public String sendGet_(String id_command,String send_get) throws Exception {
        if (id_command == null) {
            return "";
        }
        // Only send_get, not id_command, goes into the signature below.
        String url_url = Tools.PLACES_API_BASE+id_command+send_get;
        String add_str;

        HttpResponse response;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        // A new client is created on each call. Its connection manager is shut down in finally on
        // every path, which releases the connection.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        try {
            httpClient.getParams().setParameter("http.connection-manager.timeout", CONNECTION_TIMEOUT);

            HttpGet httpget = new HttpGet(url_url);
            // add request header
            httpget.addHeader("User-Agent", USER_AGENT);
            // The signature is getMd5Hash of send_get followed by Tools.md5_code, the same value
            // the Volley path puts in its headers.
            httpget.addHeader("Signature", getMd5Hash(send_get+ Tools.md5_code));
            response = httpClient.execute(httpget);

            System.out.println("\n Sending 'GET' request to URL : " + url_url);
            System.out.println("Response Code : " +
                    response.getStatusLine().getStatusCode());
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            // Pauses about 500 ms before reading the body. The loop recomputes the remaining time
            // after each wake-up, so an early or interrupted wait still runs until the deadline.
            long endTime = System.currentTimeMillis() + 500;
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            String line = "";
            // readLine strips line breaks, so a multi-line body is concatenated into one line.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            add_str = result.toString();
        }
        catch (ConnectTimeoutException e) {
            // Every failure, including both timeouts, yields an empty string.
            add_str = "";
        } catch(SocketTimeoutException e) {
            add_str = "";
        } catch(Exception e) {
            add_str = "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return add_str;
    }

    /**
     * Undecorated, non-cancelable dialog that shows one image centred on a translucent theme and
     * spins it while visible.
     */
    public static class TransparentProgressDialog extends Dialog {

        public ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(context, R.style.Theme_AppCompat_Translucent);
            // Centres the window both ways before any content is added.
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // With no cancel allowed and no cancel listener, back presses and outside touches do
            // not close it; the owner must call dismiss.
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            // The top margin equals the screen's vertical dpi in pixels, about one inch. For
            // example, it is 420 px on a 420 dpi screen, so the image sits below true centre.
            params.setMargins(0, (int)Resources.getSystem().getDisplayMetrics().ydpi, 0, 0);
            params.gravity = Gravity.CENTER;
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, params);
            // The same params object serves both the image inside the layout and the layout inside
            // the window.
            addContentView(layout, params);
        }

        /**
         * The animation is built on each show, so the image restarts from 0 degrees. It turns a
         * full 360 degrees around its own centre every 3000 ms at constant speed and repeats
         * without end.
         */
        @Override
        public void show() {
            super.show();
            //сonstruct our animation
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            //and throw it on the ImageView
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }
    /**
     * Shows a plain ProgressDialog and then swaps in the progressdialog layout on a transparent
     * background. show runs first so the dialog's own creation step is done before setContentView
     * replaces its content. If the context's window token is invalid, the BadTokenException is
     * swallowed and the unshown dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();

        } catch(WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    /**
     * Asynchronous request: Volley fetches the URL built from id_command and send_get and calls
     * back on the main thread, where the reply goes to get_JSOn under command. bool_show_progr
     * must not be null, and when it is true, get_activ is the context for the waiting dialog.
     */
    public static void sendGet_2(String id_command, final String send_get, final String command, final Boolean bool_show_progr, final Context get_activ){
        send_bool = false;
        if(send_bool.equals(false)) {
            Log.e("sendGet_2",command);
            command_ = command;
            String url_url = Tools.PLACES_API_BASE + id_command + send_get;
            // each request dismisses its own dialog: an overlapping one does not take it over
            final ProgressDialog loading = bool_show_progr.equals(true) ? createProgressDialog(get_activ) : null;
            StringRequest request_ = new StringRequest(Request.Method.GET, url_url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            send_bool = false;
                            Log.e("sendGet_2_onResponse",command);
                            if(bool_show_progr.equals(true))
                                 loading.dismiss();

                            // Text before the first "{" is cut off: for "ab{...}", indexOf gives 2
                            // and parsing starts at the brace. With no brace, indexOf returns -1
                            // and the else branch runs, as it also does when the brace is the very
                            // first character.
                            if (responseString.indexOf("{")>0) {

                                responseString = responseString.substring(responseString.indexOf("{"));
                                try {
                                    // Restores command_ from this request's own final copy, since
                                    // another sendGet_2 call may have replaced the shared value
                                    // while this one was in flight.
                                    command_ = command;
                                    // Volley's StringRequest decodes bodies as ISO-8859-1 when the
                                    // response names no charset. Turning the text back into those
                                    // bytes and decoding them as UTF-8 recovers UTF-8 text.
                                    get_JSOn(new String(responseString.getBytes("ISO-8859-1"), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    send_bool = false;
                                    Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                    msg.obj = "UnsupportedEncodingException";
                                    order_activity.Message_dialog_toast.sendMessage(msg);
                                    Message msg2 = order_activity.Message_set_inprogres.obtainMessage();
                                    msg2.obj = "Error";
                                    order_activity.Message_set_inprogres.sendMessage(msg2);
                                }
                            }else{
                                Log.e("not_zaprosa",command);
                                // Any reply without a usable brace shows a generic error toast.
                                // Address lookups also close the street dialog, with no obj.
                                Message msg2 = order_activity.Message_dialog_toast.obtainMessage();
                                msg2.obj = "Ошибка запроса";
                                order_activity.Message_dialog_toast.sendMessage(msg2);
                                if (command.equals("coordinate_adres1") || command.equals("coordinate_adres2")) {
                                    Message m2 = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                    Activity_AutoComplect.Message_set_dialog_street.sendMessage(m2);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors, and timeouts once retries are used up, arrive here.
                            // Only address lookups and nearest_object get a visible reaction.
                            send_bool = false;
                            Log.e("sendGet_2_onErrorResponse",command);
                            if(bool_show_progr.equals(true))
                                loading.dismiss();

                            error.printStackTrace();
                            if (command.equals("coordinate_adres1") || command.equals("coordinate_adres2")) {
                                Message m2 = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                m2.obj="Error";
                                Activity_AutoComplect.Message_set_dialog_street.sendMessage(m2);
                            }
                            if (command.equals("nearest_object")) {
                                order_activity.setForm(0, "Ошибка, попробуйте снова.");
                            }
                        }
                    }
            )

            {
                // Volley builds the headers for each attempt, retries included, and every attempt
                // carries the same signature because send_get is fixed.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", USER_AGENT);
                    headers.put("Signature", getMd5Hash(send_get + Tools.md5_code));
                    return headers;
                }
            };
            send_bool = true;
            // Lets any disk or network call on the calling thread run without a StrictMode
            // penalty, on API levels above 9.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The first attempt times out after 2000 ms. Volley's default retry count and backoff
            // multiplier decide how many more attempts follow and how the timeout grows.
            request_.setRetryPolicy(new DefaultRetryPolicy(
                    2000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            // Together with the cache clear in getRequestQueue, this sends every request to the
            // network rather than to a stored reply.
            request_.setShouldCache(false);
            addToRequestQueue(request_, "getRequest");
        }

    }
    /**
     * Every request from sendGet_2 gets the same tag, so cancelAll("getRequest") on the queue
     * would drop them all at once.
     */
    public static void addToRequestQueue(Request req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Builds the queue on first call from Tools.activ_, which must be set by then, and reuses it
     * afterwards. The queue's cache is cleared on every call.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Tools.activ_);
        }
        //сбрасыаем кешовые запросы
        requestQueue.getCache().clear();
        return requestQueue;
    }

}
