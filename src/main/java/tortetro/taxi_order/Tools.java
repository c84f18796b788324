/*
 * Holds app-wide state as static fields that the screens read and write directly. This covers
 * server addresses, the current activities, the pickup and destination address parts and
 * coordinates, and the order, driver, payment and bonus details. The helpers store and read
 * strings in the private preferences file taxi_order, and jsonText escapes text for use inside a
 * JSON string.
 */
package tortetro.taxi_order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

// Общее состояние приложения и настройки
public class Tools {

    // Настройки: адреса серверов указывают на сервер-заменитель из stubs/ на этой машине (порт: свойство taxi.port)
    public static String SERVER = "http://127.0.0.1:" + System.getProperty("taxi.port", "8765");
    /**
     * These URLs are built from SERVER once, when the class loads. Changing SERVER afterwards
     * leaves them on the old host, so each URL has to be reassigned on its own.
     */
    public static String PLACES_API_BASE = SERVER + "/taxi/";
    public static String DADATA_URL = SERVER + "/suggestions";
    public static String MAPS_URL = SERVER + "/maps";
    public static String CARD_GATEWAY_URL = SERVER + "/alba/pay";
    public static String md5_code = System.getProperty("taxi.md5_code", "stand-in-salt");
    public static String token_dadata = System.getProperty("taxi.token_dadata", "stand-in-token");

    /**
     * activ_ is the context the static handlers in MainActivity use to start screens and show
     * dialogs, so it has to be set before they run.
     */
    public static Activity activ_, activ_card, resultActiv;

    public static String from_city = "", from_street = "", from_house = "", from_housing = "", from_porch = "";
    public static String to_city = "", to_street = "", to_house = "", to_housing = "";
    public static String x_order_from = "", y_order_from = "", x_order_to = "", y_order_to = "";
    /**
     * real_lat and real_lon start as "0", unlike the other coordinate strings, which start empty.
     */
    public static String x_search = "", y_search = "", real_lat = "0", real_lon = "0";
    public static float car_point_x, car_point_y;

    public static String id_order = "", client_phone = "", client_name = "", driver_id = "", driver_tel = "";
    public static String tarif_id = "", id_city = "", get_poziv_gps = "", referal_phone = "", timer_order = "";
    public static String additional_options = "", dop_order_options = "", text_details = "не выбрано", text_clock = "";
    public static String tip_oplaty = "", pay_order_id = "", for_save_pay_id_order_recur = "";
    public static String alba_service_id = "", alba_key = "", alba_secret_key = "";
    public static String kol_bonus = "", coupon_bonus = "", predvar_cost_detali = "", predvar_discount_detali = "";
    public static float order_cost, order_dist, doplata_uslug;
    public static int form_set_curent, tip_search_adres;
    public static boolean setobject = false;

    public static void saveText(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences("taxi_order", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // Текст внутри строки JSON: кавычки, обратная косая черта и переводы строк экранированы
    public static String jsonText(String text) {
        // For the text a"b, quote returns "a\"b" and the substring keeps a\"b; null quotes to two
        // quote marks, so the result is empty.
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    public static String loadText(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("taxi_order", Context.MODE_PRIVATE);
        // A key that was never saved reads as an empty string.
        return preferences.getString(key, "");
    }
}
