/*
 * Builds signed GET requests against Tools.PLACES_API_BASE and turns the server's JSON replies
 * into screen updates across the taxi-ordering activities. sendGet_ fetches synchronously with
 * Apache HttpClient and returns the body. sendGet_2 queues an asynchronous Volley request whose
 * success listener trims the body, re-decodes it and hands it to get_JSOn. Both add a User-Agent
 * header and a Signature header, the MD5 of the query text joined with Tools.md5_code, computed by
 * getMd5Hash. get_JSOn picks its handler from the static command_ and reports mostly by posting
 * Messages to static Handlers or calling static methods on the activities, while overwriting many
 * shared Tools fields.
 */
package evlazo.taxi_order;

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

import tortetro.taxi_order.autocomplete.Activity_AutoComplect;
import tortetro.taxi_order.search_palace.Activity_palace;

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
import tortetro.taxi_order.Activity_map_to;
import tortetro.taxi_order.MainActivity;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;
import tortetro.taxi_order.referal_activity;

/**
 * Request state lives in static fields, and the empty constructor does no setup, so an instance is
 * only needed to call sendGet_.
 */
public class RequestTask {

    /**
     * Milliseconds a read may block in sendGet_ before a SocketTimeoutException ends the call with
     * an empty result.
     */
    final int READ_TIMEOUT = 3000;    					//To set read timeout
    /**
     * Milliseconds allowed to open a connection in sendGet_; the same value also bounds the wait
     * for a connection from the client's manager there.
     */
    static final int CONNECTION_TIMEOUT = 2000;     	//To set connection timeout 
    ProgressBar progressBar1;
    ProgressDialog progressDialog;

    /**
     * Sent as the User-Agent header by both sendGet_ and sendGet_2.
     */
    static final String USER_AGENT = "Mozilla/5.0";
    /**
     * One Volley queue shared by every sendGet_2 call, built on first use by getRequestQueue.
     */
    private static RequestQueue requestQueue;
    /**
     * True from the moment sendGet_2 enqueues a request until either of its callbacks runs, since
     * both listeners reset it to false.
     */
    public static Boolean send_bool = false;
    public RequestTask() {

    }
    /**
     * Blocking GET that returns the response body with its lines joined, or an empty string when
     * url_ is null, the connect or read times out, or anything else throws. The URL is
     * PLACES_API_BASE + url_ + get_parameter with nothing added between them, so any separator has
     * to be inside the arguments. Each call builds its own HttpClient and shuts its connection
     * manager down in finally, so no connection is kept between calls.
     */
    public String sendGet_(String url_, String get_parameter) throws Exception {
        String dresult="";
        if( url_ != null){
            String _url = Tools.PLACES_API_BASE + url_ + get_parameter;
            // Create a new HttpClient and GET request
            dresult = "";
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = CONNECTION_TIMEOUT;
            // Read timeout first, then connect timeout; both apply to every request this client
            // makes.
            HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            try {
                // Only the query part plus the shared code is signed, not the full URL, so the
                // base and path do not affect the Signature value.
                String md5_ = get_parameter + Tools.md5_code;

                // Caps the wait for a connection from the manager at the same 2000 ms. The value
                // is cast to long because the client reads this parameter as a Long.
                httpClient.getParams().setParameter("http.connection-manager.timeout", (long) CONNECTION_TIMEOUT);

                HttpGet httpost = new HttpGet(_url);
                
                // add request header
                httpost.addHeader("User-Agent", USER_AGENT);
                httpost.addHeader("Signature", getMd5Hash(md5_));

                HttpResponse response = httpClient.execute(httpost);

                System.out.println("\n Sending 'GET' request to URL : " + _url);
                System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

                // Pauses about 500 ms after the response arrives and before the body is read. The
                // loop recomputes the remaining time after every wake-up, so an early notify or an
                // interrupt, whose exception is ignored, only shortens one wait and not the total.
                long t = System.currentTimeMillis();
                long end = t+500;
                while (System.currentTimeMillis() < end) {
                    synchronized(this) {
                        try {
                            this.wait(end - System.currentTimeMillis());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                // The body is decoded with the platform default charset, and readLine drops line
                // terminators, so a multi-line body comes back as a single line.
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                StringBuffer result = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                dresult = result.toString();
            } catch (ConnectTimeoutException e) {
                // A connect timeout gives an empty result, the same as every other failure, so
                // callers see no difference between an error and an empty body.
                dresult = "";

            } catch (SocketTimeoutException e) {

                dresult = "";

                // Returns straight from the catch; the finally block still shuts the connection
                // manager down before the method exits.
                return dresult;
            } catch (Exception e) {
                dresult = "";

            } finally {
                // Releases this call's connections whether the request succeeded or failed.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return dresult;
    }
    /**
     * Shows a non-cancelable dialog with R.layout.progressdialog over a transparent window
     * background and returns it for the caller to dismiss. If the context's window token is
     * invalid, show throws BadTokenException, which is ignored, and the dialog is still configured
     * and returned without being on screen.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();

        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set after show so that it replaces the content the dialog installs when it
        // is first created; set before show, it would be overwritten.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    /**
     * Queues an asynchronous GET for command com_ and returns at once. The reply reaches get_JSOn
     * through Volley's delivery thread, which is the main thread by default. When progres_ is
     * true, a blocking progress dialog is shown on mContext and dismissed by whichever callback
     * runs. The URL is built and signed the same way as in sendGet_, with the signing done in
     * getHeaders.
     */
    public static void sendGet_2(String url_, String get_parameter, final String com_, final Boolean progres_, Context mContext){
        send_bool = false;
        if(send_bool.equals(false)) {
            Log.e("sendGet_2", com_);

            // command_ is written here and again in the success listener, because another request
            // may change it in between; get_JSOn then reads the value written just before it is
            // called.
            command_ = com_;
            String _url = Tools.PLACES_API_BASE + url_ + get_parameter;
            // each request dismisses its own dialog: an overlapping one does not take it over
            final ProgressDialog loading = progres_.equals(true) ? createProgressDialog(mContext) : null;

            // Final copy so the anonymous getHeaders override can sign the same query text that
            // went into the URL.
            final String finalGet_parameter1 = get_parameter;
            StringRequest getRequest = new StringRequest(Request.Method.GET, _url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            send_bool = false;
                            Log.e("sendGet_2_onResponse", com_);

                            // Dismissed before parsing, so a handler that throws or runs long
                            // below leaves no dialog on screen.
                            if (progres_.equals(true)) {
                                loading.dismiss();
                            }
                            // Text before the first brace is cut off so parsing starts at the JSON
                            // object. When no brace is found, the else branch reports a request
                            // error instead.
                            int start_pos = response.indexOf("{");
                            if (start_pos > 0) {
                                String result = response.substring(start_pos);
                                String result1="";
                                String t="ISO-8859-1",utf8Str="UTF-8";
                                try {
                                    // Turns the string back into its bytes, one char per byte, and
                                    // decodes those bytes as UTF-8. Volley decodes with ISO-8859-1
                                    // when the reply names no charset, so UTF-8 text arrives
                                    // split: the bytes C3 A9 for 'é' come in as the two chars
                                    // 'Ã©', go back to C3 A9 here, and decode to 'é'. If either
                                    // charset is unsupported, result1 stays empty and get_JSOn
                                    // ignores it.
                                    result1=new String( result.getBytes(t), utf8Str);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    send_bool = false;
                                    Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                    msg.obj = "UnsupportedEncodingException";
                                    order_activity.Message_dialog_toast.sendMessage(msg);
                                    order_activity.Message_set_inprogres.sendMessage(order_activity.Message_set_inprogres.obtainMessage(0, "Error"));
                                }

                                command_ = com_;
                                get_JSOn(result1);
                            }
                            else {
                                // Error branch: a toast for every command, plus a message to the
                                // street dialog Handler for the two address lookups so that screen
                                // can react.
                                Log.e("not_zaprosa", com_);

                                Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                msg.obj = "Ошибка запроса";
                                order_activity.Message_dialog_toast.sendMessage(msg);
                                if (com_.equals("coordinate_adres1") || com_.equals("coordinate_adres2")) {
                                    msg = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                    Activity_AutoComplect.Message_set_dialog_street.sendMessage(msg);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                @SuppressLint("LongLogTag")
                public void onErrorResponse(VolleyError error) {
                    // Runs on a timeout after the retry, on a network failure, or on an error HTTP
                    // status. The progress dialog is dismissed here too, so it does not stay up
                    // when the request fails.
                    send_bool = false;
                    Log.e("sendGet_2_onErrorResponse", com_);

                    if (progres_.equals(true)) {
                        loading.dismiss();
                    }

                    error.printStackTrace();
                    // Address lookups get the Error marker for the autocomplete screen, and
                    // nearest_object resets the order form to state 0 with a retry message.
                    if (com_.equals("coordinate_adres1") || com_.equals("coordinate_adres2")) {

                        Message msg = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                        msg.obj = "Error";
                        Activity_AutoComplect.Message_set_dialog_street.sendMessage(msg);
                    }
                    if (com_.equals("nearest_object")) {
                        order_activity.setForm(0, "Ошибка, попробуйте снова.");
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built on each call, so the Signature is recomputed from the same query text
                    // for every attempt, including the retry.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", USER_AGENT);
                    String md5_ = finalGet_parameter1 + Tools.md5_code;
                    headers.put("Signature", getMd5Hash(md5_));

                    return headers;
                }
            };
            send_bool = true;
            // On API levels above 9 the calling thread's StrictMode policy is replaced with one
            // that permits everything, so disk and network work on that thread is no longer
            // flagged.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // 2000 ms initial timeout, one retry, backoff multiplier 1.0. Volley grows the timeout
            // by timeout × multiplier, so the retry gets 4000 ms and a server that never answers
            // is reported after roughly 6 seconds.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
            // Adding request to volley request queue

            getRequest.setShouldCache(false);

            // The tag lets RequestQueue.cancelAll("getRequest") remove all requests queued this
            // way as a group.
            addToRequestQueue(getRequest, "getRequest");


        }
    }
    /**
     * Tags the request and adds it to the shared queue, which runs it on Volley's worker threads.
     */
    public static void addToRequestQueue(Request req, String _tag) {
        req.setTag(_tag);
        getRequestQueue().add(req);
    }

    /**
     * Creates the queue on first use from Tools.activ_, so that field must be set before the first
     * request. Every call also clears the queue's response cache, which together with
     * setShouldCache(false) keeps replies from being served from the cache.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Tools.activ_);
        }
        requestQueue.getCache().clear();
        return requestQueue;
    }
    /**
     * Non-cancelable dialog that shows a single image, pushed down from the top, spinning in place
     * while the dialog is shown.
     */
    public static class TransparentProgressDialog extends Dialog {

        public ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(context, R.style.Theme_AppCompat_Translucent);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // The top margin equals the screen's vertical dots per inch used as pixels, which is
            // about one inch: on a 320 dpi screen the image sits 320 px below the top.
            layoutParams.setMargins(0, (int)Resources.getSystem().getDisplayMetrics().ydpi, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, layoutParams);
            addContentView(layout, layoutParams);
        }

        @Override
        public void show() {
            super.show();
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f );
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }
    /**
     * Command of the reply being parsed. sendGet_2 writes it and get_JSOn reads it to choose a
     * handler; being static, it holds whichever command was written last.
     */
    public static String command_;
    /**
     * Parses a server reply and acts on it according to command_, ignoring null or empty input.
     * The reply must be an object with an info string. The value OK selects the success handlers,
     * which read fields of result. Any other value selects the failure handlers, which read either
     * the top level or result depending on the command. A missing key or bad JSON throws a
     * JSONException that stops the handler partway and is only logged, so any steps already taken
     * stay done.
     */
    public static void get_JSOn(String json)
    {
        if(json != null) {
            if(!json.equals("")) {
                JSONObject jObj = null;
                try {

                    jObj = new JSONObject(json);
                    String s_result = jObj.getString("info");
                    if (s_result.equals("OK")) {

                        // result is read as a string and parsed again, which works whether the
                        // server sends a nested object or a string holding JSON.
                        JSONObject jObjResult = new JSONObject(jObj.getString("result"));

                        // This is a separate if, not part of the else-if chain below, so the chain
                        // is still checked afterwards; set_referal_code matches none of its
                        // branches.
                        if (command_.equals("set_referal_code")) {
                            Message msg = referal_activity.Message_set_info_referal.obtainMessage();
                            msg.obj = jObjResult.getString("info_referal");
                            referal_activity.Message_set_info_referal.sendMessage(msg);
                        }

                        // Hands the whole reply text, not just result, to the tariff dialog's
                        // Handler.
                        if (command_.equals("geo_tarif_list")) {
                            Message msg = order_activity.Message_dialog_geo_tarif.obtainMessage();
                            msg.obj = json;
                            order_activity.Message_dialog_geo_tarif.sendMessage(msg);
                        }
                        else if (command_.equals("get_ya_geoobjects_list")) {
                            Message msg = Activity_AutoComplect.Message_get_http.obtainMessage();
                            msg.obj = json;
                            Activity_AutoComplect.Message_get_http.sendMessage(msg);

                        }
                        else if (command_.equals("get_car_nearest")) {
                            JSONArray items = jObjResult.getJSONArray("car_nearest");
                        }
                        else if (command_.equals("get_car_order")) {

                        }
                        else if (command_.equals("get_cars")) {
                            JSONArray items = jObjResult.getJSONArray("cars");

                        }
                        else if (command_.equals("coordinate_adres1")) {

                            // Coordinates are kept as strings in Tools and parsed to floats here,
                            // with an empty string counted as 0.
                            Tools.x_order_from = jObjResult.get("adres_lat").toString();
                            Tools.y_order_from = jObjResult.get("adres_lon").toString();
                            float lat_ = Tools.x_order_from.equals("") == false
                                    ? Float.parseFloat(Tools.x_order_from)
                                    : 0.0f;
                            float long_ = Tools.y_order_from.equals("") == false
                                    ? Float.parseFloat(Tools.y_order_from)
                                    : 0.0f;;
                            // Validity is judged by comparing longitude with latitude. Two empty
                            // values both become 0.0 and take the error branch.
                            if (long_ != lat_){
                                // For a valid point: close the search screen (get_activ must hold
                                // a live activity), mark the first address search, centre the map
                                // at zoom 17 with no azimuth or tilt, load the page built for the
                                // point, and ask the main screen for a price.
                                Activity_palace.get_activ.finish();
                                order_activity.first_search_http_adres = true;
                                CameraPosition cp = new CameraPosition(
                                        new Point(lat_, long_),  // It will show this specific coordinates.
                                        17,
                                        0,
                                        0);
                                order_activity.MapView_.getMap().move(cp);
                                String url_ = order_activity.url(Double.toString(lat_), Double.toString(long_));
                                order_activity.www.loadUrl(url_);
                                MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());   // получить стоимость заказа

                            }
                            else {
                                Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                msg.obj = "Не верные параметры ввода адреса";
                                order_activity.Message_dialog_toast.sendMessage(msg);
                                msg = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                Activity_AutoComplect.Message_set_dialog_street.sendMessage(msg);
                            }
                        }
                        else if (command_.equals("coordinate_adres2")) {

                            // Destination lookup uses the same parsing and 0.0 check as the
                            // pickup, but stores into the x/y_order_to fields. A valid point opens
                            // Activity_map_to from the search screen with int_form 1 instead of
                            // moving the map.
                            Tools.x_order_to = jObjResult.get("adres_lat").toString();
                            Tools.y_order_to = jObjResult.get("adres_lon").toString();
                            float lat_ = Tools.x_order_to.equals("") == false
                                    ? Float.parseFloat(Tools.x_order_to)
                                    : 0.0f;
                            float long_ = Tools.y_order_to.equals("") == false
                                    ? Float.parseFloat(Tools.y_order_to)
                                    : 0.0f;;
                            if (long_ != lat_){
                                Intent intent = new Intent(Activity_palace.get_activ, Activity_map_to.class);
                                intent.putExtra("int_form", 1);
                                Activity_palace.get_activ.startActivity(intent);
                            }
                            else {
                                Message msg = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                msg.obj = "Error";
                                Activity_AutoComplect.Message_set_dialog_street.sendMessage(msg);
                            }
                        }
                        else if (command_.equals("nearest_object")) {

                            // The point is stored before the Message is posted, so the Handler
                            // finds this point when it runs, and the full reply goes to the pickup
                            // address dialog.
                            order_activity.req_lat = jObjResult.get("adres_lat").toString();
                            order_activity.req_lon = jObjResult.get("adres_lon").toString();


                            Message msg = order_activity.Message_dialog_adres_set.obtainMessage();
                            msg.obj = json;
                            order_activity.Message_dialog_adres_set.sendMessage(msg);
                        }
                        else if (command_.equals("nearest_object_to")) {

                            // Same as nearest_object but for the destination screen, writing the
                            // same req_lat and req_lon fields.
                            order_activity.req_lat = jObjResult.get("adres_lat").toString();
                            order_activity.req_lon = jObjResult.get("adres_lon").toString();


                            Message msg = Activity_map_to.Message_dialog_adres_set.obtainMessage();
                            msg.obj = json;
                            Activity_map_to.Message_dialog_adres_set.sendMessage(msg);
                        }
                        else if (command_.equals("get_sender_order")) {

                        }
                        else if (command_.equals("info_tarif")) {

                        }
                        else if (command_.equals("tariffs")) {
                            JSONArray items = jObjResult.getJSONArray("tariffs");

                        }
                        else if (command_.equals("dop_details")) {

                            JSONArray items = jObjResult.getJSONArray("list_details");
                        }
                        else if (command_.equals("get_list_reject")) {

                            JSONArray items = jObjResult.getJSONArray("list_reject");

                            Message msg = order_activity.Message_reject_list.obtainMessage();
                            msg.obj = items;
                            order_activity.Message_reject_list.sendMessage(msg);
                        }
                        else if (command_.equals("city_list")) {

                            JSONArray items = jObjResult.getJSONArray("list_city");
                        }
                        else if (command_.equals("clock")) {
                            // block_time is passed on as text, and the order screen decides what
                            // to do with it.
                            String diffrent = jObjResult.get("block_time").toString();
                            Message msg = order_activity.Message_clock.obtainMessage();
                            msg.obj = diffrent;
                            order_activity.Message_clock.sendMessage(msg);
                        }
                        else if (command_.equals("order_info")) {
                            // Reads code from the top level of the reply, not from result. Code 6
                            // clears the order.
                            JSONObject jObj1 = new JSONObject(json);
                            String error_code = jObj1.getString("code");
                            if (error_code.equals("6")) {
                                // Acts only while an order id is still saved, so after one code-6
                                // reply clears it, later ones find an empty id and do nothing.
                                String hc_id_order = Tools.loadText(Tools.activ_, "id_order");
                                if (hc_id_order.equals("")) {
                                }
                                else {
                                    Tools.saveText(Tools.activ_, "id_order", "");
                                    Tools.driver_id ="";
                                    order_activity.setForm(4, "Заказ отменен!");
                                    Message msg = order_activity.Message_timer_cancel.obtainMessage();
                                    order_activity.Message_timer_cancel.sendMessage(msg);
                                }

                            }
                                 else {
                                // state_code drives the rest; if it is missing from result, it
                                // throws and nothing below runs.
                                String state_code = jObjResult.getString("state_code");
                                if (state_code.equals("car_at_place")) {
                                    // The current order id is written under state_id_ring only
                                    // when it differs, so repeated car_at_place replies for one
                                    // order leave the stored value unchanged.
                                    String hc_id_order = Tools.loadText(Tools.activ_, "id_order");
                                    String state_id_ring = Tools.loadText(Tools.activ_, "state_id_ring");
                                    if (state_id_ring.equals(hc_id_order) == false) {
                                        Tools.saveText(Tools.activ_, "state_id_ring", hc_id_order);
                                    }
                                }
                           // Rejected: clears the saved and in-memory order id and the driver,
                           // clears the addresses through a Handler, shows the cancelled form and
                           // stops the timer. Every other state goes to the else branch.
                           if (state_code.equals("rejected")) {
                                    Tools.saveText(Tools.activ_, "id_order", "");
                                    Tools.id_order = "";
                                    Message msg1 = order_activity.Message_clear_adres_tools.obtainMessage();
                                    order_activity.Message_clear_adres_tools.sendMessage(msg1);
                                    Tools.driver_id = "";
                                    order_activity.setForm(4, "Заказ отменен!");
                                    msg1 = order_activity.Message_timer_cancel.obtainMessage();
                                    order_activity.Message_timer_cancel.sendMessage(msg1);

                                } else {

                                    String state_name = jObjResult.getString("state_name");
                                    String car_time = jObjResult.getString("car_time");
                                    String car_description = jObjResult.getString("car_description");
                                    Tools.driver_tel = jObjResult.getString("driver_tel");
                                    String driver_fio = jObjResult.getString("driver_fio");
                                    String state_code_new = jObjResult.getString("state_code");

                                    // A driver counts as assigned when driver_id is non-empty and
                                    // not "0"; this splits the driver view from the waiting view.
                                    String is_prinyat_driverom_name_affair = jObjResult.getString("driver_id");
                                    if (is_prinyat_driverom_name_affair.length() > 0 && (is_prinyat_driverom_name_affair.equals("0") == false)) {    // заказ принят водитилем

                                        String is_car_discription_affair = jObjResult.getString("car_discription");
                                        String is_car_nomer_affair = jObjResult.getString("car_nomer");

                                        order_activity.set_info_driver(driver_fio, is_car_discription_affair, is_car_nomer_affair);

                                        String x_order_from = jObjResult.getString("adres_lat_start");
                                        String y_order_from = jObjResult.getString("adres_lon_start");
                                        Tools.x_order_from = x_order_from;
                                        Tools.y_order_from = y_order_from;
                                        try {
                                            // Car position is taken from the first
                                            // detail_drivers_info entry: car_point_x gets the
                                            // car_lat field and car_point_y the car_lon field. Any
                                            // failure here, such as an empty array or a
                                            // non-numeric value, is swallowed and leaves the
                                            // previous car point in place.
                                            JSONArray jsonArray = jObjResult.getJSONArray("detail_drivers_info");
                                            JSONObject jsonObject;
                                            jsonObject = jsonArray.getJSONObject(0);
                                            String car_lon = jsonObject.getString("car_lat");
                                            String car_lat = jsonObject.getString("car_lon");
                                            Tools.car_point_x = Float.parseFloat(car_lon);
                                            Tools.car_point_y = Float.parseFloat(car_lat);
                                        } catch (Exception e) {


                                        }

                                        float lat_ = Tools.x_order_from.equals("") == false ? Float.parseFloat(Tools.x_order_from)
                                                : 0.0f;
                                        float long_ = Tools.y_order_from.equals("") == false ? Float.parseFloat(Tools.y_order_from)
                                                : 0.0f;
                                        ;

                                        // Form 5 for an assigned car or a car at the place, 6
                                        // while the trip runs, 7 when it is done; other states
                                        // only update the driver info and the pickup point.
                                        if (state_code_new.equals("car_assigned")) {
                                            order_activity.setForm(5, state_name);  // машина назначена
                                            Message msg1 = order_activity.Message_set_im_Coordinate.obtainMessage();
                                            order_activity.Message_set_im_Coordinate.sendMessage(msg1);
                                        } else if (state_code_new.equals("car_at_place")) {
                                            order_activity.setForm(5, state_name);  // машина на месте
                                            Message msg1 = order_activity.Message_set_im_Coordinate.obtainMessage();
                                            order_activity.Message_set_im_Coordinate.sendMessage(msg1);
                                        } else if (state_code_new.equals("executing")) {
                                            order_activity.setForm(6, state_name);  //выполняется заказ
                                            Message msg1 = order_activity.Message_set_car_moved.obtainMessage();
                                            order_activity.Message_set_car_moved.sendMessage(msg1);


                                        } else if (state_code_new.equals("completed")) {
                                            // Completed: all map objects are removed and the cost
                                            // lines are wrapped in an object under
                                            // detail_cost_info, so an array [a,b] becomes the text
                                            // {"detail_cost_info":[a,b]} for form 7.
                                            order_activity.MapView_.getMap().getMapObjects().clear();
                                            String cost_detale = jObjResult.getJSONArray("detail_cost_info").toString();
                                            String info_cost = ("{" + "\"detail_cost_info\":" + cost_detale + "}");
                                            order_activity.setForm(7, info_cost);  //заказ выполнен
                                        }

                                    } else {
                                        // No driver yet: the pickup point is stored and form 3
                                        // shows the state name.
                                        String y_order_from = jObjResult.getString("adres_lon_start");
                                        String x_order_from = jObjResult.getString("adres_lat_start");
                                        Tools.x_order_from = x_order_from;
                                        Tools.y_order_from = y_order_from;

                                        if (is_prinyat_driverom_name_affair.length() > 0 && (is_prinyat_driverom_name_affair.equals("0") == false)) {
                                            Message msg1 = order_activity.Message_set_im_Coordinate.obtainMessage();
                                            order_activity.Message_set_im_Coordinate.sendMessage(msg1);
                                        }

                                        order_activity.setForm(3, state_name);  //заказано, получен ответ, что он создан и обрабатывается в базе.
                                        // For a new order, every map object is replaced by one
                                        // taxi icon per nearby car. The car_lat field becomes the
                                        // point's first coordinate, and an empty field gives 0.0
                                        // on that axis.
                                        if (state_code_new.equals("new")) {   // если заогазн только создан значит обработка, ическать ближайшие машины

                                            JSONArray items = jObjResult.getJSONArray("car_nearest");
                                            JSONObject jsonObject;
                                            order_activity.MapView_.getMap().getMapObjects().clear();

                                            for (int i = 0; i < items.length(); i++) {
                                                jsonObject = items.getJSONObject(i);
                                                String car_lon = jsonObject.getString("car_lat");
                                                String car_lat = jsonObject.getString("car_lon");
                                                float lat_ = car_lon.equals("") == false ? Float.parseFloat(car_lon)
                                                        : 0.0f;
                                                float long_ = car_lat.equals("") == false ? Float.parseFloat(car_lat)
                                                        : 0.0f;
                                                PlacemarkMapObject mark_ = order_activity.MapView_.getMap().getMapObjects().addPlacemark(new Point(lat_, long_));
                                                mark_.setOpacity(1f);
                                                mark_.setIcon(ImageProvider.fromResource(Tools.activ_, R.drawable.car_taxi));
                                            }
                                        }
                                    }
                                    // Reached for every state except rejected. A reply missing
                                    // predv_cost or predv_discount throws here, after the screen
                                    // has already been updated.
                                    Tools.predvar_cost_detali = jObjResult.getString("predv_cost");
                                    Tools.predvar_discount_detali = jObjResult.getString("predv_discount");

                                }
                            }

                        }
                        else if (command_.equals("bonus_info")) {
                            // Passes the parsed result object itself, not text, to the main
                            // screen.
                            Message msg = MainActivity.Message_bonus.obtainMessage();
                            msg.obj = jObjResult;
                            MainActivity.Message_bonus.sendMessage(msg);
                        }
                        else if (command_.equals("history_order")) {

                            // The order history goes to the main screen as a JSONArray, with no
                            // copy made.
                            JSONArray items = jObjResult.getJSONArray("LIST_REPORT_ORDER");

                            Message msg = MainActivity.Message_history_orders.obtainMessage();
                            msg.obj = items;
                            MainActivity.Message_history_orders.sendMessage(msg);


                        }
                        else if (command_.equals("referal_info")) {

                            // Opens the referral screen from Tools.activ_ with referal_tel as the
                            // referal extra.
                            String referal = jObjResult.get("referal_tel").toString();
                            Intent intent = new Intent(Tools.activ_, referal_activity.class);
                            intent.putExtra("referal",referal);
                            Tools.activ_.startActivity(intent);
                        }
                        else if (command_.equals("get_3dautoriz")) {
                            // Card linked: the pending id in for_save_pay_id_order_recur becomes
                            // both the saved and the current pay_order_id, then resultActiv is
                            // closed if it is set.
                            Tools.saveText(Tools.activ_, "pay_order_id", Tools.for_save_pay_id_order_recur);
                            Tools.pay_order_id = Tools.for_save_pay_id_order_recur;

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Карта Успешно Привязана!";
                            order_activity.Message_dialog_toast.sendMessage(msg);

                            if (Tools.resultActiv != null)
                                Tools.resultActiv.finish();
                        }
                        else if (command_.equals("get_list_pay")) {

                            // On success the main screen is only signalled; nothing from the reply
                            // is passed along.
                            Message msg = MainActivity.Message_state_tip_pay.obtainMessage();
                            MainActivity.Message_state_tip_pay.sendMessage(msg);
                        }
                        else if (command_.equals("get_cancel_3dautoriz")) {

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Вы отвязали карту!";
                            order_activity.Message_dialog_toast.sendMessage(msg);

                            if (Tools.activ_card != null)
                                Tools.activ_card.finish();
                        }
                        else if (command_.equals("get_check_pay_order")) {

                            // Payment settings from result are stored in Tools first, and only
                            // then is the order screen told to open payment registration.
                            Tools.alba_service_id = jObjResult.get("alba_service_id").toString();
                            Tools.alba_key = jObjResult.get("alba_key").toString();
                            Tools.alba_secret_key = jObjResult.get("alba_secret_key").toString();
                            Message msg = order_activity.Message_open_pay_register.obtainMessage();
                            order_activity.Message_open_pay_register.sendMessage(msg);
                        }
                    } else {


                        // Failure replies for address lookups carry the coordinates at the top
                        // level. Both commands store them in x/y_order_from, and only the 0.0 case
                        // produces a message.
                        if (command_.equals("coordinate_adres1") || command_.equals("coordinate_adres2")) {
                            Tools.x_order_from = jObj.get("adres_lat").toString();
                            Tools.y_order_from = jObj.get("adres_lon").toString();

                            float lat_ = Tools.x_order_from.equals("") == false
                                    ? Float.parseFloat(Tools.x_order_from)
                                    : 0.0f;
                            float long_ = Tools.y_order_from.equals("") == false
                                    ? Float.parseFloat(Tools.y_order_from)
                                    : 0.0f;
                            if (long_ == lat_) {

                                Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                msg.obj = "Не верные параметры ввода адреса";
                                order_activity.Message_dialog_toast.sendMessage(msg);

                                msg = Activity_AutoComplect.Message_set_dialog_street.obtainMessage();
                                Activity_AutoComplect.Message_set_dialog_street.sendMessage(msg);
                            }
                        }
                        else if (command_.equals("geo_tarif_list")) {

                            // Failed tariff lookup: clears the tariffs and shows form 0 with
                            // info_tarif from result.
                            order_activity.set_tarifs_null();
                            String text_info = new JSONObject(jObj.getString("result")).get("info_tarif").toString();
                            order_activity.setForm(0, text_info);

                        }

                        else if (command_.equals("tariffs")) {
                            new JSONObject(jObj.getString("result")).get("info_tarif").toString();
                        }

                        else if (command_.equals("get_3dautoriz")) {

                        }
                        else if (command_.equals("get_list_pay")) {

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Оплата возможна только наличными.";
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        }
                        else if (command_.equals("get_cancel_3dautoriz")) {

                            // A failed unlink still clears the saved pay_order_id on the device.
                            Tools.saveText(Tools.activ_, "pay_order_id", "");
                        }
                        else if (command_.equals("get_check_pay_order")) {

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            // Shows the server's own text field from result.
                            msg.obj = new JSONObject(jObj.getString("result")).get("text").toString();
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        }
                        else if (command_.equals("get_check_pay_order_oplata")) {

                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Регистрация карт временно приостановлена";
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        }
                    }



                } catch (JSONException e1) {
                    // Every JSONException from the whole dispatch ends here; only a log entry is
                    // written, and no dialog or form is reset.
                    Log.e("JSON Parser", "Error parsing data " + e1.toString());
                }
            }
        }
    }
    /**
     * Returns the MD5 of input as 32 lowercase hex digits, or null if MD5 is unavailable.
     * input.getBytes uses the platform default charset, which on Android is UTF-8.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest a non-negative number, so the hex text never starts with a
            // minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            // toString(16) drops leading zeros: a digest whose first byte is 0x0A gives 31 digits,
            // and one "0" is prefixed to restore 32.
            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }
}
