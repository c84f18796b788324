/*
 * Sends taxi-app commands to a server as HTTP POST requests and applies the server's JSON replies
 * to shared app state and screens. There are two ways in. sendPostRequest runs a one-off AsyncTask
 * with Apache HttpClient and handles the reply in onPostExecute. send_POST_2 queues a Volley
 * StringRequest on a lazily created shared queue and routes the reply through Post_. Both build
 * the body from static fields in Tools plus the name/email arguments, and sign it in a Signature
 * header with getMd5Hash of the body followed by Tools.md5_code. Replies are dispatched on the
 * static command_ string, and UI effects mostly travel as Messages sent through static objects on
 * order_activity, SmsRegister, profil_activity and Activity_reject_list.
 */
package evlazo.taxi_order;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import evlazo.taxi_order.dialog_reject_list.Activity_reject_list;
import tortetro.taxi_order.registration_user.SmsRegister;
import tortetro.taxi_order.registration_user.UserRegister;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;
import tortetro.taxi_order.profil_activity;

/**
 * An instance is needed only to call sendPostRequest; the command name, the busy flag and the
 * Volley queue are static, so all callers share them.
 */
public class RequestTask_Post {

    /**
     * send_POST_2 sets this to true just before it queues a request, and both Volley listeners set
     * it back to false when the request answers or fails.
     */
    public static Boolean send_bool = false;

    /**
     * Holds the command name that reply handling dispatches on; onPostExecute and onResponse
     * overwrite it with their own url_ just before dispatching, so each reply is matched to the
     * command that produced it even if another send changed it in between.
     */
    private static String command_;

    /**
     * Both the HttpClient path and the Volley path send this as the User-Agent header.
     */
    static final String USER_AGENT = "Mozilla/5.0";

    /**
     * url_ is both the endpoint suffix appended to Tools.PLACES_API_BASE and the command name that
     * picks the body and the reply branch. name_ and email_ mean different things per command:
     * order id and rating for set_order_rating, order id for reject_order, and the
     * check_bonus/apply_bonus values for create_order/send_order. The method returns at once and
     * the request runs in the background.
     */
    public void sendPostRequest(String name_, String email_, String url_) {

        // A new task object is created for every call, because an AsyncTask instance can be
        // executed only once; the class also reads url_ from the enclosing call in onPostExecute.
        class sendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                // The positions match execute(name_, email_, url_) at the end of sendPostRequest,
                // so the order there and here must stay the same.
                String name = params[0];
                String email = params[1];
                String url = params[2];

                BasicHttpParams httpParams = new BasicHttpParams();
                // Only the connection timeout is set, 2000 ms; reading the reply is not bounded by
                // this setting.
                HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
                // For example, url "reject_order" posts to Tools.PLACES_API_BASE followed by
                // "reject_order".
                String sendurl = Tools.PLACES_API_BASE + url;
                HttpPost httpPost = new HttpPost(sendurl);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                httpPost.addHeader("User-Agent", USER_AGENT);
                httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

                /********************************************************************/

                String param_json = "";

                //команда отправка рейтинга
                if (url.equals("set_order_rating")) {
                    // Form-style body; for name "15" and email "5" it becomes
                    // "id_order=15&rating=5".
                    param_json = "id_order=" + name + "&rating=" + email;
                }

                //команда отмена заказа
                if (url.equals("reject_order")) {
                    // name is the order id and the comment is sent empty, so email_ is not used
                    // for this command on this path.
                    param_json = "order_id=" + name + "&comment=";
                }

                //команда сделать заказ
                if (url.equals("create_order") || url.equals("send_order")) {

                    // The JSON is assembled by string concatenation. Free-text fields pass through
                    // Tools.jsonText, while coordinates, ids and the phone are inserted as they
                    // are. Street newlines become spaces, to_porch is always empty, route distance
                    // and time are sent as "0", recured_order_id comes from the saved
                    // "pay_order_id" text, and name/email fill check_bonus and apply_bonus. The
                    // parenthesised order_cost sum is evaluated before it is joined into the
                    // string.
                    param_json = "{\"from\":{\"from_city\":\"" + Tools.jsonText(Tools.from_city) +
                            "\",\"from_street\":\"" + Tools.jsonText(Tools.from_street.replace('\n', ' ')) + "\"" +
                            ",\"from_house\":\"" + Tools.jsonText(Tools.from_house) + "\"" +
                            ",\"from_housing\":\"" + Tools.jsonText(Tools.from_housing) + "\"" +
                            ",\"from_porch\":\"" + Tools.jsonText(Tools.from_porch) + "\"" +
                            ",\"from_lat\":\"" + Tools.x_order_from + "\"" +
                            ",\"from_lon\":\"" + Tools.y_order_from + "\"" +
                            "}" +
                            ",\"to\":{\"to_city\":\"" + Tools.jsonText(Tools.to_city) + "\"" +
                            ",\"to_street\":\"" + Tools.jsonText(Tools.to_street.replace('\n', ' ')) + "\"" +
                            ",\"to_house\":\"" + Tools.jsonText(Tools.to_house) + "\"" +
                            ",\"to_housing\":\"" + Tools.jsonText(Tools.to_housing) + "\"" +
                            ",\"to_porch\":\"" + "" + "\"" +
                            ",\"to_lat\":\"" + Tools.x_order_to + "\"" +
                            ",\"to_lon\":\"" + Tools.y_order_to + "\"" +
                            "}" +
                            ",\"real_lat\":\"" + Tools.real_lat + "\"" +
                            ",\"real_lon\":\"" + Tools.real_lon + "\"" +
                            ",\"client_phone\":\"" + Tools.client_phone + "\"" +
                            ",\"client_name\":\"" + Tools.jsonText(Tools.client_name) + "\"" +
                            ",\"order_time\":\"" + Tools.text_clock + "\"" +
                            ",\"tariff_id\":\"" + Tools.tarif_id + "\"" +
                            ",\"car_id\":\"" + Tools.get_poziv_gps + "\"" +
                            ",\"additional_options\":\"" + Tools.jsonText(Tools.additional_options) + "\"" +
                            ",\"dop_order_options\":\"" + Tools.dop_order_options + "\"" +
                            ",\"route_distace\":\"" + "0" + "\"" +
                            ",\"route_time\":\"" + "0" + "\"" +
                            ",\"recured_order_id\":\"" + Tools.loadText(Tools.activ_, "pay_order_id") + "\"" +
                            ",\"tip_order_pay\":\"" + Tools.tip_oplaty + "\"" +
                            ",\"city_id\":\"" + Tools.id_city + "\"" +
                            ",\"check_bonus\":\"" + name + "\"" +
                            ",\"apply_bonus\":\"" + email + "\"" +
                            ",\"order_cost\":\"" + (Tools.order_cost + Tools.doplata_uslug) + "\", \"referal_code\":\"" + Tools.referal_phone + "\"}";
                }

                /********************************************************************/

                try {

                    // The hash covers the exact body string followed by Tools.md5_code, so
                    // param_json must not change after this line; the entity below is built from
                    // the same string.
                    httpPost.addHeader("Signature", getMd5Hash(param_json + Tools.md5_code));

                    // Building the entity with the "utf-8" charset is what can throw
                    // UnsupportedEncodingException, which the outer catch handles.
                    StringEntity se = new StringEntity(param_json, "utf-8");
                    httpPost.setEntity(se);

                    /************************************************/

                    if (Build.VERSION.SDK_INT > 9) {
                        // Lifts StrictMode thread checks on the current thread, which here is the
                        // AsyncTask worker thread.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }

                    try {

                        // Blocks until the server answers. HttpClient returns non-2xx statuses as
                        // normal responses, so their bodies are read and parsed like any other
                        // reply.
                        HttpResponse response = httpClient.execute(httpPost);

                        //************** http задержка **************************
                        long endTime = System.currentTimeMillis() + 1 * 1000;
                        // Holds the worker for about one second after the response arrives and
                        // before the body is read. The loop re-checks the clock because wait can
                        // return before the timeout runs out.
                        while (System.currentTimeMillis() < endTime) {
                            synchronized (this) {
                                try {
                                    // The monitor is the task object itself, which the
                                    // synchronized block on this must hold before wait may be
                                    // called.
                                    wait(endTime - System.currentTimeMillis());
                                } catch (Exception e) {
                                }
                            }
                        }
                        //*******************************************************

                        InputStream content = response.getEntity().getContent();

                        // No charset is given, so the platform default is used, which is UTF-8 on
                        // Android.
                        InputStreamReader is = new InputStreamReader(content);
                        BufferedReader rd = new BufferedReader(is);

                        String line;
                        StringBuilder responseStr = new StringBuilder();
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // line; JSON still parses because line breaks are only whitespace there.
                        while ((line = rd.readLine()) != null) {
                            responseStr.append(line);
                        }

                        // The finally block below still runs after this return and shuts the
                        // client down.
                        return responseStr.toString();

                    } catch (ClientProtocolException e) {
                        // Protocol and I/O failures are only logged, and control falls through to
                        // return null, which onPostExecute reports as an unreachable server.
                        System.out.println("First Exception caz of HttpResponese :" + e);
                        e.printStackTrace();

                    } catch (IOException e1) {
                        System.out.println("Second Exception caz of HttpResponse :" + e1);
                        e1.printStackTrace();
                    } finally {
                        // Each task builds its own DefaultHttpClient, so its connection manager is
                        // shut down here on every outcome.
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (UnsupportedEncodingException e2) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e2);
                    e2.printStackTrace();
                }
                // Reached after any caught exception; a null result takes the "server unavailable"
                // branch in onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the state and screens touched below
                // are changed there.
                command_ = url_;


                // A null result means the request itself failed; a non-null result can still be
                // rejected by the server through its "code" or "info" fields.
                if (result != null) {

                    // accept_sms  command
                    if (command_.equals("accept_sms")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String info_ = jsonOBJ.getString("info");
                            if (info_.equals("OK")) {
                                JSONObject jsonOBJ_1 = new JSONObject(jsonOBJ.getString("result"));
                                String accept_result = jsonOBJ_1.getString("accept_result");
                                if (accept_result.equals("false")) {

                                } else {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // set_order_rating  command
                    if (command_.equals("set_order_rating")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String code_result = jsonOBJ.getString("code");
                            if (code_result.equals("0")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (command_.equals("send_sms")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String code_sms = jsonOBJ.getString("code");
                            if (!code_sms.equals("6")) {
                                String info_sms = jsonOBJ.getString("info");
                                if (code_sms.equals("0")) {
                                    JSONObject jsonOBJ_sms = new JSONObject(jsonOBJ.getString("result"));
                                    String sms_result = jsonOBJ_sms.getString("sms_result");

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //execCallRequest
                    if (command_.equals("create_call")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String code_create_call = jsonOBJ.getString("code");
                            if (!code_create_call.equals("6")) {
                                if (code_create_call.equals("0")) {
                                    JSONObject jsonOBJ_call = new JSONObject(jsonOBJ.getString("result"));
                                    String dalee_call = jsonOBJ_call.getString("msg_result");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //проверка расчета-----------------------------
                    if (command_.equals("call_cost")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String Error_state_quest = jsonOBJ.getString("info");
                            if (Error_state_quest.equals("OK")) {
                                JSONObject jsonOBJ_res = new JSONObject(jsonOBJ.getString("result"));
                                try {
                                    String tarif_id_default = jsonOBJ_res.getString("tarif_id_default");// ид тарифа в списке тарифов заказа, который ивляется тарифом по умолчанию
                                    if (!tarif_id_default.equals(""))
                                        if (!tarif_id_default.equals("0")) {

                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                String order_cost = jsonOBJ_res.getString("summary_cost");
                                if (order_cost.equals("")) {

                                } else {
                                    String summary_time = jsonOBJ_res.getString("summary_time");
                                    if (!summary_time.equals("")) {
                                        String str_time = "\n" + summary_time;//время подачи
                                    }
                                    String summary_distance = jsonOBJ_res.getString("summary_distance");//расстояние
                                    float Re_dist = 0;
                                    try {
                                        Re_dist = Float.parseFloat(summary_distance);
                                    } catch (Exception e) {
                                        Re_dist = 0;
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//конец расчета стоимости *****************************************************************************************************************

                    //команда отмены заказа после заказа
                    if (command_.equals("reject_order")) {
                        try {
                            // only an order that the server cancelled (201) is shown cancelled
                            if (new JSONObject(result).getString("code").equals("201")) {
                                // Switches order_activity to form 4 with a cancelled message and
                                // clears the saved and in-memory links to the order's driver.
                                order_activity.setForm(4, "Заказ отменен!");
                                Tools.saveText(Tools.activ_, "id_order", "");
                                Tools.driver_id = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    //----------------------------
                    if (command_.equals("create_order") || command_.equals("send_order")) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(result);
                            String error_code = jsonOBJ.getString("code");
                            // Code 88 does not create an order: the reply's info text is shown in
                            // the bonus dialog and result.bonus is stored in Tools.kol_bonus.
                            if (error_code.equals("88")) {
                                String info = jsonOBJ.getString("info");

                                JSONObject jsonOBJ_R = new JSONObject(jsonOBJ.getString("result"));
                                Tools.kol_bonus = jsonOBJ_R.getString("bonus");
                                Message msg = order_activity.Message_dialog_bonus.obtainMessage();
                                msg.obj = info;
                                order_activity.Message_dialog_bonus.sendMessage(msg);
                            } else if (error_code.equals("6")) {

                            } else if (error_code.equals("2")) {
                                // Code 2 and code 100 change order_activity to form 4 with an
                                // error text; code 6 takes no action on this path.
                                order_activity.setForm(4, "Ошибка параметров ввода!");
                            } else if (error_code.equals("100")) {
                                order_activity.setForm(4, "Повторный заказ невозможен!");
                            } else {
                                // Any other code creates an order only when info is "OK". The new
                                // order id is kept both in Tools.id_order and in saved text, and
                                // the info timer is then started.
                                String info = jsonOBJ.getString("info");
                                if (info.equals("OK")) {
                                    JSONObject jsonOBJ_R = new JSONObject(jsonOBJ.getString("result"));
                                    Tools.id_order = jsonOBJ_R.getString("order_id");

                                    Tools.saveText(Tools.activ_, "id_order", Tools.id_order);

                                    order_activity.Message_timer_get_info.sendMessage(order_activity.Message_timer_get_info.obtainMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }///конец заказа


                } else {
                    // Runs when doInBackground returned null because of an exception.
                    Message msg = order_activity.Message_dialog_toast.obtainMessage();
                    msg.obj = "Сервер не доступен";
                    order_activity.Message_dialog_toast.sendMessage(msg);
                }

            }
        }

        // AsyncTask.execute passes these three values as params to doInBackground.
        sendPostReqAsyncTask sendPostReqAsyncTask = new sendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(name_, email_, url_);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, or null if MD5 is unavailable.
     * input.getBytes() uses the platform charset, which is UTF-8 on Android.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            // BigInteger drops leading zeros: a digest whose first byte is 0x0a prints as 31
            // digits starting with "a", so one "0" is added to make 32.
            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * Same commands as sendPostRequest plus set_profil_client, send_sms, accept_sms, call_cost and
     * create_call. Here reject_order sends email as the comment. The request is queued on Volley,
     * and the reply is handled on the main thread through Post_.
     */
    public static void send_POST_2(String name, String email, String url_) {

        // The whole method does nothing unless RequestTask.send_bool is false.
        if (RequestTask.send_bool.equals(false)) {

            Log.e("sendPOST_zapros", url_);

            // Set here for the outgoing command; onResponse sets it again from url_ before calling
            // Post_.
            command_ = url_;

            String sendurl = Tools.PLACES_API_BASE + url_;
            String param_json = "";

            // команда отредактировать профиль клиента
            if (url_.equals("set_profil_client")) {
                // name and email become the client's name and email, and the phone comes from
                // Tools.client_phone; foto_client is always sent empty.
                param_json = "{\"telefon_client\":\"" + Tools.client_phone + "\"," +
                        "\"name_client\":\"" + Tools.jsonText(name) + "\"," +
                        "\"email_client\":\"" + Tools.jsonText(email) + "\"," +
                        "\"foto_client\":\"" + "" + "\"}";
            }

            //команда отправка рейтинга
            if (url_.equals("set_order_rating")) {
                param_json = "id_order=" + name + "&rating=" + email;
            }

            //команда отправка sms
            if (url_.equals("send_sms")) {
                // name is the phone number, e.g. name "123" gives the body "phone=123".
                param_json = "phone=" + name;
            }

            if (url_.equals("accept_sms")) {
                // name is the phone and email is the SMS code; referal_code, email_name and
                // date_year are always sent empty.
                param_json = "phone=" + name + "&sms_code=" + email + "&referal_code=" + "" + "&email_name=" + "" + "&date_year=" + "";
            }

            if (url_.equals("call_cost")) {
                // Estimates a price from the same route fields as an order. car_id and order_cost
                // are fixed at "0", and it has no real_lat/real_lon, payment or bonus fields.
                param_json = "{" +
                        "\"from\":{\"from_city\":\"" + Tools.jsonText(Tools.from_city) +
                        "\",\"from_street\":\"" + Tools.jsonText(Tools.from_street.replace('\n', ' ')) + "\"" +
                        ",\"from_house\":\"" + Tools.jsonText(Tools.from_house) + "\"" +
                        ",\"from_housing\":\"" + Tools.jsonText(Tools.from_housing) + "\"" +
                        ",\"from_porch\":\"" + Tools.jsonText(Tools.from_porch) + "\"" +
                        ",\"from_lat\":\"" + Tools.x_order_from + "\"" +
                        ",\"from_lon\":\"" + Tools.y_order_from + "\"" +
                        "}" +
                        ",\"to\":{\"to_city\":\"" + Tools.jsonText(Tools.to_city) + "\"" +
                        ",\"to_street\":\"" + Tools.jsonText(Tools.to_street.replace('\n', ' ')) + "\"," +
                        "\"to_house\":\"" + Tools.jsonText(Tools.to_house) + "\"" +
                        ",\"to_housing\":\"" + Tools.jsonText(Tools.to_housing) + "\"" +
                        ",\"to_porch\":\"" + "" + "\"" +
                        ",\"to_lat\":\"" + Tools.x_order_to + "\"" +
                        ",\"to_lon\":\"" + Tools.y_order_to + "\"" +
                        "},\"client_phone\":\"" + Tools.client_phone + "\"" +
                        ",\"client_name\":\"" + Tools.jsonText(Tools.client_name) + "\"" +
                        ",\"order_time\":\"" + Tools.text_clock + "\"" +
                        ",\"tariff_id\":\"" + Tools.tarif_id + "\"" +
                        ",\"car_id\":\"" + "0" + "\"" +
                        ",\"additional_options\":\"" + Tools.jsonText(Tools.additional_options) + "\"" +
                        ",\"route_distace\":\"0\",\"route_time\":\"0\",\"city_id\":\"" +
                        Tools.id_city + "\"" +
                        ",\"order_cost\":\"" + "0" + "\"}";

            }

            //команда отмена заказа
            if (url_.equals("reject_order")) {
                param_json = "order_id=" + name + "&comment=" + email;
            }

            //команда делать пизвон
            if (url_.equals("create_call")) {
                // The body is only the client phone; name and email are not used.
                param_json = "client_phone=" + Tools.client_phone;

            }

            //команда сделать заказ
            if (url_.equals("create_order") || url_.equals("send_order")) {

                // An empty pickup street stops the order before anything is built or queued. The
                // progress dialog is closed and a prompt to enter the address is shown, and
                // send_bool is left unchanged.
                if (Tools.from_street.length() == 0) {
                    if (order_activity.dialog_progres.isShowing()) {
                        order_activity.dialog_progres.dismiss();
                    }

                    Message msg = order_activity.Message_dialog_toast.obtainMessage();
                    msg.obj = "Ведите адрес!";
                    order_activity.Message_dialog_toast.sendMessage(msg);
                    return;
                }
                // Same order JSON as in sendPostRequest, again with name and email as check_bonus
                // and apply_bonus.
                param_json = "{\"from\":{\"from_city\":\"" + Tools.jsonText(Tools.from_city) +
                        "\",\"from_street\":\"" + Tools.jsonText(Tools.from_street.replace('\n', ' ')) + "\"" +
                        ",\"from_house\":\"" + Tools.jsonText(Tools.from_house) + "\"" +
                        ",\"from_housing\":\"" + Tools.jsonText(Tools.from_housing) + "\"" +
                        ",\"from_porch\":\"" + Tools.jsonText(Tools.from_porch) + "\"" +
                        ",\"from_lat\":\"" + Tools.x_order_from + "\"" +
                        ",\"from_lon\":\"" + Tools.y_order_from + "\"" +
                        "}" +
                        ",\"to\":{\"to_city\":\"" + Tools.jsonText(Tools.to_city) + "\"" +
                        ",\"to_street\":\"" + Tools.jsonText(Tools.to_street.replace('\n', ' ')) + "\"" +
                        ",\"to_house\":\"" + Tools.jsonText(Tools.to_house) + "\"" +
                        ",\"to_housing\":\"" + Tools.jsonText(Tools.to_housing) + "\"" +
                        ",\"to_porch\":\"" + "" + "\"" +
                        ",\"to_lat\":\"" + Tools.x_order_to + "\"" +
                        ",\"to_lon\":\"" + Tools.y_order_to + "\"" +
                        "}" +
                        ",\"real_lat\":\"" + Tools.real_lat + "\"" +
                        ",\"real_lon\":\"" + Tools.real_lon + "\"" +
                        ",\"client_phone\":\"" + Tools.client_phone + "\"" +
                        ",\"client_name\":\"" + Tools.jsonText(Tools.client_name) + "\"" +
                        ",\"order_time\":\"" + Tools.text_clock + "\"" +
                        ",\"tariff_id\":\"" + Tools.tarif_id + "\"" +
                        ",\"car_id\":\"" + Tools.get_poziv_gps + "\"" +
                        ",\"additional_options\":\"" + Tools.jsonText(Tools.additional_options) + "\"" +
                        ",\"dop_order_options\":\"" + Tools.dop_order_options + "\"" +
                        ",\"route_distace\":\"" + "0" + "\"" +
                        ",\"route_time\":\"" + "0" + "\"" +
                        ",\"recured_order_id\":\"" + Tools.loadText(Tools.activ_, "pay_order_id") + "\"" +
                        ",\"tip_order_pay\":\"" + Tools.tip_oplaty + "\"" +
                        ",\"city_id\":\"" + Tools.id_city + "\"" +
                        ",\"check_bonus\":\"" + name + "\"" +
                        ",\"apply_bonus\":\"" + email + "\"" +
                        ",\"order_cost\":\"" + (Tools.order_cost + Tools.doplata_uslug) + "\", \"referal_code\":\"" + Tools.referal_phone + "\"}";
            }

            // The anonymous request class can only read final locals, so the body is copied here
            // and used for both getBody and the signature.
            final String finalJson_str = param_json;

            // Volley delivers both listeners on the main thread, which is why Post_ can change
            // views directly.
            StringRequest jsonOBJ = new StringRequest(Request.Method.POST, sendurl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Cleared before any parsing, so a reply that cannot be handled still
                            // frees the flag for the next send.
                            send_bool = false;

                            // Anything before the first brace is dropped, e.g. "ok{"code":"0"}"
                            // becomes "{"code":"0"}"; a reply with no brace is ignored with no
                            // message.
                            int ot_ = response.indexOf("{");
                            if (ot_ == -1) {
                                return;
                            }
                            String data1 = response.substring(ot_);

                            try {
                                // StringRequest decodes as ISO-8859-1 when the response names no
                                // charset; turning the text back into those bytes and decoding
                                // them as UTF-8 recovers the characters. For example, UTF-8 "é"
                                // first arrives as "Ã©" and becomes "é" again here.
                                String data2 = new String(data1.getBytes("ISO-8859-1"), "UTF-8");

                                // Restores this request's command, since other send_POST_2 calls
                                // may have changed the shared field in the meantime.
                                command_ = url_;
                                Post_(data2);

                            } catch (UnsupportedEncodingException e) {

                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Any Volley failure, including a timeout after the retry, clears the
                            // flag and shows a generic "request failed, try again" toast; Post_ is
                            // not called.
                            send_bool = false;
                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Произошла ошибка запроса, попробуйте снова!";
                            order_activity.Message_dialog_toast.sendMessage(msg);

                            error.printStackTrace();
                        }
                    }
            ) {
                // Sends the prepared string as the raw body. For a command not matched above,
                // param_json stays empty and an empty body is sent.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return finalJson_str == null ? null : finalJson_str.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {

                        return null;
                    }
                }

                // Volley calls this when it sends the request, and the signature is computed from
                // the same final string as the body. With an empty body, it is the hash of
                // Tools.md5_code alone.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", USER_AGENT);
                    headers.put("Signature", getMd5Hash(finalJson_str + Tools.md5_code));
                    headers.put("Content-Type", "application/json; charset=utf-8");

                    return headers;
                }

            };
            // Set before queueing, so if the send guard reads this field, no second request starts
            // until a listener clears it.
            send_bool = true;

            // Changes StrictMode only for the calling thread; the network work itself runs on
            // Volley's threads.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // 5000 ms timeout with one retry; a backoff multiplier of 1 keeps the retry's timeout
            // at 5000 ms too.
            jsonOBJ.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
            // Together with the cache clearing in getRequestQueue, this keeps every reply coming
            // from the server.
            jsonOBJ.setShouldCache(false);
            // Every request from this class gets the same tag, so a RequestQueue.cancelAll with
            // "getRequest" would cancel all of them.
            addToRequestQueue(jsonOBJ, "getRequest");
        }

    }

    /**
     * Tags the request and adds it to the shared queue, which creates the queue on first use.
     */
    public static void addToRequestQueue(Request req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Created on first use and then reused by every request from this class.
     */
    private static RequestQueue requestQueue;

    /**
     * Tools.activ_ must be set before the first send, because it is the Context used to build the
     * queue.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Tools.activ_);
        }
        // Runs on every call, so cached responses are dropped each time a request is queued.
        requestQueue.getCache().clear();
        return requestQueue;
    }

    /**
     * Called from onResponse on the main thread after command_ has been set. It parses result as
     * JSON and runs the branch for command_; JSON errors are only logged and leave the state
     * unchanged.
     */
    private static void Post_(String result) {
        // onResponse never passes null, but a null result would show the same "server unavailable"
        // toast as the AsyncTask path.
        if (result == null) {
            Message msg = order_activity.Message_dialog_toast.obtainMessage();
            msg.obj = "Сервер не доступен";
            order_activity.Message_dialog_toast.sendMessage(msg);

        } else {

            // accept_sms  command
            if (command_.equals("accept_sms")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String info_ = jsonOBJ.getString("info");
                    // Only an "OK" reply is checked; there, accept_result "false" means the SMS
                    // code was rejected.
                    if (info_.equals("OK")) {
                        JSONObject jsonOBJ_1 = new JSONObject(jsonOBJ.getString("result"));
                        String accept_result = jsonOBJ_1.getString("accept_result");

                        if (accept_result.equals("false")) {
                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Не верный пин код!";
                            order_activity.Message_dialog_toast.sendMessage(msg);

                        } else {

                            // The stored phone is "8" followed by the text entered on the
                            // registration screen, e.g. "123" becomes "8123", and it is saved for
                            // later sessions.
                            Tools.client_phone = "8" + UserRegister.Phone_reg.getText().toString();

                            Tools.saveText(Tools.activ_, "client_phone", Tools.client_phone);

                            // Closes both registration screens, so both UserRegister.get_activ and
                            // SmsRegister.get_activ must be set at this point.
                            UserRegister.get_activ.finish();
                            SmsRegister.get_activ.finish();

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Вы зарегистрированы!";
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // set_order_rating  command
            if (command_.equals("set_order_rating")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String code_result = jsonOBJ.getString("code");

                    // On code 0 the order is treated as finished: the saved order id is cleared,
                    // driver_id becomes null, and order_activity returns to form 1.
                    if (code_result.equals("0")) {

                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Спасибо за заказ!";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.driver_id = null;

                        // перейти в Форм заказа
                        order_activity.setForm(1, "");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // set_profil_client command
            if (command_.equals("set_profil_client")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String code_set_profil_client = jsonOBJ.getString("code");
                    // On success the toast shows result.info_client, and profil_activity is then
                    // told to save its info.
                    if (code_set_profil_client.equals("0")) {

                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        JSONObject jsonOBJ_Profil_Client = new JSONObject(jsonOBJ.getString("result"));
                        msg.obj = jsonOBJ_Profil_Client.get("info_client").toString();
                        order_activity.Message_dialog_toast.sendMessage(msg);

                        profil_activity.Message_save_info.sendMessage(profil_activity.Message_save_info.obtainMessage());
                    }
                    // On code 6, info_client is read from the top level of the reply rather than
                    // from result.
                    if (code_set_profil_client.equals("6")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = jsonOBJ.getString("info_client");
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("send_sms")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String code_sms = jsonOBJ.getString("code");
                    // Code 6 means bad input; any other code goes on to read info, and only code 0
                    // reads result.sms_result.
                    if (code_sms.equals("6")) {

                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Не верные параметры ввода";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    } else {
                        String info_sms = jsonOBJ.getString("info");
                        if (code_sms.equals("0")) {
                            JSONObject jsonOBJ_sms = new JSONObject(jsonOBJ.getString("result"));
                            String sms_result = jsonOBJ_sms.getString("sms_result");

                            // Only acts while the SMS screen is open, and forwards info to it only
                            // when info is exactly four characters long, e.g. "1234".
                            if (SmsRegister.get_activ != null) {
                                if (info_sms.length() == 4) {

                                    Message msg = SmsRegister.Message_set_pas.obtainMessage();

                                    if (sms_result.equals("true")) {

                                        msg.obj = info_sms;
                                    } else {
                                        msg.obj = info_sms;
                                    }
                                    SmsRegister.Message_set_pas.sendMessage(msg);

                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //execCallRequest
            if (command_.equals("create_call")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String code_create_call = jsonOBJ.getString("code");
                    if (!code_create_call.equals("6")) {


                        if (code_create_call.equals("0")) {
                            JSONObject jsonOBJ_call = new JSONObject(jsonOBJ.getString("result"));
                            String dalee_call = jsonOBJ_call.getString("msg_result");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //проверка расчета-----------------------------
            if (command_.equals("call_cost")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String Error_state_quest = jsonOBJ.getString("info");


                    if (Error_state_quest.equals("OK")) {

                        JSONObject jsonOBJ_res = new JSONObject(jsonOBJ.getString("result"));
                        // A missing tarif_id_default is caught here, so the cost can still be
                        // shown; an empty or "0" value keeps the current Tools.tarif_id.
                        try {
                            String tarif_id_default = jsonOBJ_res.getString("tarif_id_default");// ид тарифа в списке тарифов заказа, который ивляется тарифом по умолчанию
                            if (!tarif_id_default.equals(""))
                                if (!tarif_id_default.equals("0")) {
                                    Tools.tarif_id = jsonOBJ_res.getString("tarif_id_default");
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String order_cost = jsonOBJ_res.getString("summary_cost");
                        // An empty summary_cost shows "..." as the price and leaves the
                        // in-progress state on, because Message_off_inprogres is sent only in the
                        // else branch.
                        if (order_cost.equals("")) {

                            order_activity.tarif_text.setText("...");

                        } else {
                            String summary_time = jsonOBJ_res.getString("summary_time");
                            if (!summary_time.equals("")) {
                                String str_time = "\n" + summary_time;//время подачи
                            }
                            // The parsed float becomes the order cost that create_order later
                            // sends, so a price must be shown here before ordering. For "350" it
                            // prints as "350.0".
                            Tools.order_cost = Float.parseFloat(order_cost);

                            String is_fix = jsonOBJ_res.getString("is_fix");

                            // is_fix "1" shows the exact price, e.g. "350.0 ₽"; any other value
                            // adds "~" to mark an estimate, e.g. "~350.0 ₽".
                            if (is_fix.equals("1")) {
                                order_activity.tarif_text.setText(Tools.order_cost + " ₽");
                            } else {
                                order_activity.tarif_text.setText("~" + Tools.order_cost + " ₽");
                            }

                            String summary_distance = jsonOBJ_res.getString("summary_distance");
                            float Re_dist = 0;
                            try {
                                Re_dist = Float.parseFloat(summary_distance);
                            } catch (Exception e) {
                                Re_dist = 0;
                                e.printStackTrace();
                            }

                            // Sent after the price label is set, telling order_activity to end its
                            // in-progress state.
                            order_activity.Message_off_inprogres.sendMessage(order_activity.Message_off_inprogres.obtainMessage()); //OFF_IN_PROGRES
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }//конец расчета стоимости *****************************************************************************************************************

            //команда отмены заказа после заказа
            if (command_.equals("reject_order")) {
                // The progress dialog is closed before the reply is parsed, so it also closes when
                // parsing fails.
                if (order_activity.dialog_progres != null)
                    if (order_activity.dialog_progres.isShowing()) {
                        order_activity.dialog_progres.dismiss();
                    }
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String code_rejec = jsonOBJ.getString("code");
                    // Codes 3 and 6 only show a toast; codes 200 and 201 both clear the order, and
                    // any other code is ignored.
                    if (code_rejec.equals("3")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "НЕИЗВЕСТНЫЙ ЗАПРОС";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                    } else if (code_rejec.equals("6")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Параметры ввода некорректны";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                    } else if (code_rejec.equals("200")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Заказ  завершился";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.id_order = "";
                        Tools.driver_id = null;
                        Activity_reject_list.Message_close.sendMessage(Activity_reject_list.Message_close.obtainMessage());
                        order_activity.Message_clear_adres_tools.sendMessage(order_activity.Message_clear_adres_tools.obtainMessage()); //clear_adres_tools
                    } else if (code_rejec.equals("201")) {

                        Activity_reject_list.Message_close.sendMessage(Activity_reject_list.Message_close.obtainMessage());
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Заказ отменен!";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.id_order = "";
                        Tools.driver_id = null;

                        order_activity.Message_clear_adres_tools.sendMessage(order_activity.Message_clear_adres_tools.obtainMessage()); //clear_adres_tools
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }//----------------------------
            if (command_.equals("create_order") || command_.equals("send_order")) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    String error_code = jsonOBJ.getString("code");
                    // Code 88 creates no order: it stores result.bonus and result.coupon_bonus,
                    // opens the bonus dialog with the info text and closes the progress dialog.
                    if (error_code.equals("88")) {

                        String info = jsonOBJ.getString("info");

                        JSONObject jsonOBJ_R = new JSONObject(jsonOBJ.getString("result"));
                        Tools.kol_bonus = jsonOBJ_R.getString("bonus");

                        Tools.coupon_bonus = jsonOBJ_R.getString("coupon_bonus");

                        Message msg = order_activity.Message_dialog_bonus.obtainMessage();
                        msg.obj = info;
                        order_activity.Message_dialog_bonus.sendMessage(msg);
                        if (order_activity.dialog_progres.isShowing()) {
                            order_activity.dialog_progres.dismiss();
                        }
                    } else if (error_code.equals("6")) {

                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Ошибка параметров ввода!";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                    } else if (error_code.equals("100")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Повторный заказ не возможен!";
                        order_activity.Message_dialog_toast.sendMessage(msg);

                    } else {
                        // An order exists only when info is "OK". Its id is kept in Tools.id_order
                        // and saved text, the addresses are saved, the progress dialog is closed
                        // and the info timer is started.
                        String info = jsonOBJ.getString("info");
                        if (info.equals("OK")) {
                            JSONObject jsonOBJ_R = new JSONObject(jsonOBJ.getString("result"));
                            Tools.id_order = jsonOBJ_R.getString("order_id");

                            Tools.saveText(Tools.activ_, "id_order", Tools.id_order);
                            order_activity.Message_save_adres_tools.sendMessage(order_activity.Message_save_adres_tools.obtainMessage());
                            if (order_activity.dialog_progres.isShowing()) {
                                order_activity.dialog_progres.dismiss();
                            }

                            order_activity.Message_timer_get_info.sendMessage(order_activity.Message_timer_get_info.obtainMessage());

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }///конец заказа


            ///-----------------------------------
        }
    } //void Post_

}
