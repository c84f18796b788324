/*
 * Sends taxi-app commands to the server as HTTP POST requests and applies the JSON replies to
 * shared state in Tools and to the order, profile and registration screens. There are two paths.
 * sendPostRequest makes an Apache HttpClient call inside an AsyncTask and handles the reply in
 * onPostExecute. send_POST_2 queues a Volley StringRequest whose listener passes the reply to
 * Post_. Both paths build the body from the command name, two string arguments and Tools fields,
 * and both sign it with an MD5 hex digest of the body plus Tools.md5_code in a Signature header.
 * The static command_ field tells the reply handlers which command they are handling, so each
 * handler sets it just before branching; screen updates go mostly through Handler messages, with a
 * few direct calls.
 */
package tortetro.taxi_order;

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

import tortetro.taxi_order.dialog_reject_list.Activity_reject_list;
import tortetro.taxi_order.registration_user.SmsRegister;
import tortetro.taxi_order.registration_user.UserRegister;

/**
 * Apart from sendPostRequest, all members are static, so send_POST_2 and its helpers need no
 * instance.
 */
public class RequestTask_Post {
    /**
     * Sent as the User-Agent header by both request paths.
     */
    final static String USER_AGENT = "Mozilla/5.0";
    /**
     * Command whose reply is being handled, shared by both paths; each reply handler writes its
     * own command here right before branching on it, and Post_ reads only this field to choose a
     * branch.
     */
    private static String command_;
    /**
     * Set to true when send_POST_2 queues a request and back to false by either Volley listener,
     * so it marks a request in flight on that path.
     */
    public static Boolean send_bool=false;
    /**
     * Sends command on a background thread and returns at once. username and password are generic
     * slots whose meaning depends on command: order id and rating for set_order_rating, order id
     * for reject_order, and the check_bonus and apply_bonus values for create_order and
     * send_order.
     */
    public void sendPostRequest(String username, String password, String command) {

        // Declared as a local class so onPostExecute can read the enclosing command parameter;
        // doInBackground gets the three values as varargs in the order given to execute.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                // params must hold at least three entries in the order username, password,
                // command, matching the execute call at the end of sendPostRequest.
                String paramUsername = params[0];
                String paramPassword = params[1];
                String command = params[2];
                final BasicHttpParams httpParameters = new BasicHttpParams();
                // Limits only how long establishing the connection may take, 2000 ms; no socket
                // read timeout is set on these params.
                int timeoutConnection = 2000;
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                        // The command name is appended to the base URL, so the path itself selects
                        // the server action.
                        String PlacesUrl = Tools.PLACES_API_BASE + command;
                        HttpPost request = new HttpPost(PlacesUrl);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                //Post Header
                        request.addHeader("User-Agent", USER_AGENT);

                // Stays empty for any command not matched below; the names are distinct, so at
                // most one assignment takes effect.
                String bod="";
                // Key=value body; e.g. username 42 and password 5 give id_order=42&rating=5.
                if (command.equals("set_order_rating")){bod="id_order="+paramUsername+"&rating="+paramPassword;}
                if (command.equals("send_sms")){bod="";}
                if (command.equals("accept_sms")){bod="";}
                if (command.equals("call_cost")){bod="";}
                // On this path the comment field is always sent empty, while send_POST_2 fills it
                // from its second argument.
                if (command.equals("reject_order")){bod="order_id="+paramUsername+"&comment=";}
                if (command.equals("create_call")){bod="";}
                // Hand-built JSON object from the current order fields in Tools. Free-text fields
                // pass through Tools.jsonText, and newlines in street names become spaces so each
                // value stays on one line. Coordinates, phone and ids are inserted as they are.
                // order_cost is the fare plus the extra-services charge, e.g. 300 plus 50 gives
                // 350.0.
                if (command.equals("create_order")||command.equals("send_order")){
                    bod="{\"from\":{\"from_city\":\""+Tools.jsonText(Tools.from_city)+"\",\"from_street\":\""+Tools.jsonText(Tools.from_street.replace('\n',' '))+"\",\"from_house\":\""+Tools.jsonText(Tools.from_house)+"\",\"from_housing\":\""+
                            Tools.jsonText(Tools.from_housing)+"\",\"from_porch\":\""+Tools.jsonText(Tools.from_porch)+"\",\"from_lat\":\""+Tools.x_order_from+"\",\"from_lon\":\""+Tools.y_order_from+"\"},\"to\":{\"to_city\":\""+Tools.jsonText(Tools.to_city)+"\",\"to_street\":\""+Tools.jsonText(Tools.to_street.replace('\n',' '))+"\",\"to_house\":\""+
                            Tools.jsonText(Tools.to_house)+"\",\"to_housing\":\""+Tools.jsonText(Tools.to_housing)+"\",\"to_porch\":\""+""+"\",\"to_lat\":\""+Tools.x_order_to+"\",\"to_lon\":\""+Tools.y_order_to+"\"},\"real_lat\":\""+Tools.real_lat+"\",\"real_lon\":\""+Tools.real_lon+"\",\"client_phone\":\""+
                            Tools.client_phone+"\",\"client_name\":\""+Tools.jsonText(Tools.client_name)+"\",\"order_time\":\""+Tools.text_clock+"\",\"tariff_id\":\""+Tools.tarif_id+"\",\"car_id\":\""+
                            Tools.get_poziv_gps+"\",\"additional_options\":\""+Tools.jsonText(Tools.additional_options)+"\",\"dop_order_options\":\""+Tools.dop_order_options+"\",\"route_distace\":\""+"0"+"\",\"route_time\":\""+"0"+"\",\"recured_order_id\":\""+
                            Tools.loadText(Tools.activ_,"pay_order_id")+"\",\"tip_order_pay\":\""+Tools.tip_oplaty+"\",\"city_id\":\""+Tools.id_city+"\",\"check_bonus\":\""+username+"\",\"apply_bonus\":\""+password+"\",\"order_cost\":\""+(Tools.order_cost+Tools.doplata_uslug)+"\", \"referal_code\":\""+Tools.referal_phone+"\"}";}

                        // The signature is the 32-char lowercase hex MD5 of the exact body text
                        // followed by Tools.md5_code, so the body text must stay unchanged between
                        // this line and setEntity.
                        request.addHeader("Signature", getMd5Hash(bod+Tools.md5_code));

                        // The same content type is declared for every command, whatever body
                        // format was built above.
                        request.setHeader("Content-Type","application/json; charset=utf-8");

            try {
                // Encodes the body as UTF-8; the outer try exists for the checked
                // UnsupportedEncodingException this constructor declares.
                request.setEntity(new StringEntity(bod, "utf-8"));

                // Allows all operations under StrictMode on this worker thread; the version check
                // skips the call on API level 9 and below.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                if (Build.VERSION.SDK_INT > 9)
                {

                    StrictMode.setThreadPolicy(policy);
                }
                try{
                    // Blocking call. A ClientProtocolException or IOException skips to the
                    // catches, and the method then falls through to return null.
                    HttpResponse response = httpClient.execute(request);
                    // After the response arrives, the thread waits on the task's own monitor for
                    // about one second. The loop works out the remaining time again after each
                    // wake-up, and exceptions from wait are swallowed, so the loop exits only once
                    // the deadline has passed.
                    long timeToEnd=System.currentTimeMillis() + 1000;
                    while (System.currentTimeMillis()<timeToEnd)
                    {
                        synchronized (this)
                        {
                            try
                            {
                                wait(timeToEnd-System.currentTimeMillis());
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    // Reads the whole entity line by line into one string; line breaks are dropped
                    // when appending, and a JSON reply still parses without them.
                    InputStream WebResponseInStream=response.getEntity().getContent();

                    // read stream
                    InputStreamReader inputStreamReader = new InputStreamReader(WebResponseInStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();

                    String bufferedStrChunk = null;
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk);
                    }

                    // The finally block shuts the connection manager down after the read and
                    // before this value reaches onPostExecute.
                    return stringBuilder.toString();
                } catch (ClientProtocolException cpe) {
                    System.out.println("First Exception caz of HttpResponese :" + cpe);
                    cpe.printStackTrace();

                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                } finally {
                    // Runs on success and after either caught error, releasing the client built
                    // for this single request.
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (UnsupportedEncodingException e) {
                System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
                e.printStackTrace();
            }

                // Reached only after an exception; onPostExecute treats null as an unreachable
                // server.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // Runs on the main thread with the value returned by doInBackground.
                super.onPostExecute(result);
                // Here command is the enclosing method's parameter, not the local inside
                // doInBackground; it is copied into the shared field before branching.
                command_ = command;
                // Each branch parses the reply with org.json. A malformed reply or a missing key
                // raises JSONException, which the branch catches and only prints.
                if (result!=null) {
                    if (command_.equals("accept_sms")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);

                            if (jObj.getString("info").equals("OK")) {
                                // The result value is itself a JSON string, so it is parsed a
                                // second time to reach the nested fields.
                                JSONObject js_result = new JSONObject(jObj.getString("result"));
                                String ac_res = js_result.getString("accept_result");
                                if (ac_res.equals("false")){
                                }else{
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (command_.equals("set_order_rating")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);
                            if (jObj.getString("code").equals("0")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (command_.equals("send_sms")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);
                            String code = jObj.getString("code");
                            if (code.equals("6")){
                            }else{
                                String sms_info = jObj.getString("info");
                                if (code.equals("0")) {
                                    JSONObject js_result = new JSONObject(jObj.getString("result"));
                                    String sms_res = js_result.getString("sms_result");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (command_.equals("create_call")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);
                            String code = jObj.getString("code");
                            if (code.equals("6")) {
                            } else if (code.equals("0")) {
                                JSONObject js_result = new JSONObject(jObj.getString("result"));
                                String ac_res = js_result.getString("msg_result");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (command_.equals("call_cost")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);
                            if (jObj.getString("info").equals("OK")) {
                                JSONObject js_result = new JSONObject(jObj.getString("result"));
                                try {
                                    String tarif_id_default = js_result.getString("tarif_id_default");
                                    if (!tarif_id_default.equals("")&&!tarif_id_default.equals("0")) {
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String tarif = js_result.getString("summary_cost");
                                if (tarif.equals("")){
                                }else{
                                    String tmp = js_result.getString("summary_time");
                                    if (!tmp.equals("")){tmp="\n"+tmp;}
                                    String dist = js_result.getString("summary_distance");
                                    try{Float dist_m=Float.valueOf(Float.parseFloat(dist));
                                    }catch(Exception e){Float dist_m=Float.valueOf(0.0f);
                                        e.printStackTrace();}
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (command_.equals("reject_order")) {
                        try {
                            // only an order that the server cancelled (201) is shown cancelled
                            if (new JSONObject(result).getString("code").equals("201")) {
                                // Shows form 4 with a message, then clears the stored id_order and
                                // the in-memory driver id.
                                order_activity.setForm(4, "Заказ отменен!");
                                Tools.saveText(Tools.activ_, "id_order","");
                                Tools.driver_id ="";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Code 88 puts the nested bonus count into Tools.kol_bonus and passes the info
                    // text to the bonus dialog handler. Code 2 or 100 sets form 4 with an error.
                    // Otherwise, an info of OK yields the new order id.
                    if (command_.equals("create_order")||command_.equals("send_order")) {
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(result);
                            String code = jObj.getString("code");
                            if (code.equals("88")){
                                String m_bonus=jObj.getString("info");
                                JSONObject js_result = new JSONObject(jObj.getString("result"));
                                Tools.kol_bonus=js_result.getString("bonus");
                                Message msg = order_activity.Message_dialog_bonus.obtainMessage();
                                msg.obj = m_bonus;
                                order_activity.Message_dialog_bonus.sendMessage(msg);
                            }else {
                                if (code.equals("6")) {
                                } else if (code.equals("2")) {
                                    order_activity.setForm(4, "Ошибка параметров ввода!");
                                } else if (code.equals("100")) {
                                    order_activity.setForm(4, "Повторный заказ невозможен!");
                                } else if (jObj.getString("info").equals("OK")) {

                                    JSONObject js_result = new JSONObject(jObj.getString("result"));
                                    // The order id is kept in memory and in storage under
                                    // id_order, then an empty message goes to the info timer
                                    // handler.
                                    Tools.id_order = js_result.getString("order_id");
                                    Tools.saveText(Tools.activ_, "id_order", Tools.id_order);

                                    order_activity.Message_timer_get_info.sendMessage(order_activity.Message_timer_get_info.obtainMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null result means the request failed in doInBackground; a toast is posted
                    // instead of parsing anything.
                    Message msg = order_activity.Message_dialog_toast.obtainMessage();
                    msg.obj = "Сервер не доступен";
                    order_activity.Message_dialog_toast.sendMessage(msg);
                }
            }

        }
        // The argument order must match the params indices read in doInBackground.
        new SendPostReqAsyncTask().execute(username, password, command);
    }

    /**
     * Returns the hex MD5 of input. BigInteger with signum 1 treats the 16 digest bytes as
     * unsigned, and toString(16) drops leading zeros, so the loop pads to 32 chars; e.g. a digest
     * whose first byte is 0x0a gives 31 hex digits and gets one leading zero. getBytes uses the
     * platform default charset, and null is returned if MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
          Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }
    /**
     * Volley-based sender for profile, rating, SMS, cost, cancel and order commands. arg1 and arg2
     * mean different things per command, e.g. phone and SMS code for accept_sms, name and email
     * for set_profil_client. Nothing happens unless RequestTask.send_bool is false. Replies reach
     * Post_ through the listener below.
     */
    public static void send_POST_2(final String arg1, final String arg2, final String command) {
if (RequestTask.send_bool.equals(false)) {
    Log.e("sendPOST_zapros", command);
    // Set at once, and set again in onResponse, because another call may overwrite this shared
    // value before the reply arrives.
    command_ = command;

    String url_ = Tools.PLACES_API_BASE + command;

    // Stays empty for any command not matched below; the empty string is still signed and sent.
    String body = "";
    if (command.equals("set_profil_client")){
        //* в body передается json array или json object. никаких переносов строк быть не должно. кодировка , передаваемых символов, должна быть UTF.
        body="{\"telefon_client\":\""+Tools.client_phone+"\",\"name_client\":\""+Tools.jsonText(arg1)+"\",\"email_client\":\""+Tools.jsonText(arg2)+"\",\"foto_client\":\""+""+"\"}";
    }
    // Same key=value rating body as in sendPostRequest, with the order id and rating taken from
    // arg1 and arg2.
    if (command.equals("set_order_rating")){body="id_order="+arg1+"&rating="+arg2;}
    // Only the phone number from arg1 is sent to request an SMS.
    if (command.equals("send_sms")){body="phone="+arg1;}
    // Sends the phone and the entered SMS code; the referal_code, email_name and date_year keys
    // are included with empty values.
    if (command.equals("accept_sms")){body="phone="+arg1+"&sms_code="+arg2+"&referal_code=&email_name=&date_year=";}
    // Fare query body. It has the same address fields as create_order, but car_id, the route
    // values and order_cost are fixed to zero, and it has no payment, bonus or real-position
    // fields.
    if (command.equals("call_cost")){body="{\"from\":{\"from_city\":\""+Tools.jsonText(Tools.from_city)+"\",\"from_street\":\""+Tools.jsonText(Tools.from_street.replace('\n',' '))+"\",\"from_house\":\""+Tools.jsonText(Tools.from_house)+"\",\"from_housing\":\""+
            Tools.jsonText(Tools.from_housing)+"\",\"from_porch\":\""+Tools.jsonText(Tools.from_porch)+"\",\"from_lat\":\""+Tools.x_order_from+"\",\"from_lon\":\""+Tools.y_order_from+"\"},\"to\":{\"to_city\":\""+Tools.jsonText(Tools.to_city)+"\",\"to_street\":\""+Tools.jsonText(Tools.to_street.replace('\n',' '))+"\",\"to_house\":\""+
            Tools.jsonText(Tools.to_house)+"\",\"to_housing\":\""+Tools.jsonText(Tools.to_housing)+"\",\"to_porch\":\""+""+"\",\"to_lat\":\""+Tools.x_order_to+"\",\"to_lon\":\""+Tools.y_order_to+"\"},\"client_phone\":\""+
            Tools.client_phone+"\",\"client_name\":\""+Tools.jsonText(Tools.client_name)+"\",\"order_time\":\""+Tools.text_clock+"\",\"tariff_id\":\""+Tools.tarif_id+"\",\"car_id\":\""+"0"+"\",\"additional_options\":\""+Tools.jsonText(Tools.additional_options) +
            "\",\"route_distace\":\""+"0"+"\",\"route_time\":\""+"0"+"\",\"city_id\":\""+Tools.id_city +"\",\"order_cost\":\""+0+"\"}";}
    // The cancellation comment comes from arg2 on this path.
    if (command.equals("reject_order")){body="order_id="+arg1+"&comment="+arg2;}
    if (command.equals("create_call")){body="client_phone="+Tools.client_phone;}
    if (command.equals("create_order") || command.equals("send_order")){
        // An empty pickup street stops the order before any request is built. The progress dialog
        // is closed, a prompt toast is posted, and send_bool is left unchanged.
        if (Tools.from_street.length() == 0) {
            if (order_activity.dialog_progres.isShowing()) {
                order_activity.dialog_progres.dismiss();
            }
            Message msg = order_activity.Message_dialog_toast.obtainMessage();
            msg.obj = "Ведите адрес!";
            order_activity.Message_dialog_toast.sendMessage(msg);
            return;
        } else {

            body = "{\"from\":{\"from_city\":\"" + Tools.jsonText(Tools.from_city) + "\",\"from_street\":\"" + Tools.jsonText(Tools.from_street.replace('\n', ' ')) + "\",\"from_house\":\"" + Tools.jsonText(Tools.from_house) + "\",\"from_housing\":\"" +
                    Tools.jsonText(Tools.from_housing) + "\",\"from_porch\":\"" + Tools.jsonText(Tools.from_porch) + "\",\"from_lat\":\"" + Tools.x_order_from + "\",\"from_lon\":\"" + Tools.y_order_from + "\"},\"to\":{\"to_city\":\"" + Tools.jsonText(Tools.to_city) + "\",\"to_street\":\"" + Tools.jsonText(Tools.to_street.replace('\n', ' ')) + "\",\"to_house\":\"" +
                    Tools.jsonText(Tools.to_house) + "\",\"to_housing\":\"" + Tools.jsonText(Tools.to_housing) + "\",\"to_porch\":\"" + "" + "\",\"to_lat\":\"" + Tools.x_order_to + "\",\"to_lon\":\"" + Tools.y_order_to + "\"},\"real_lat\":\"" + Tools.real_lat + "\",\"real_lon\":\"" + Tools.real_lon + "\",\"client_phone\":\"" +
                    Tools.client_phone + "\",\"client_name\":\"" + Tools.jsonText(Tools.client_name) + "\",\"order_time\":\"" + Tools.text_clock + "\",\"tariff_id\":\"" + Tools.tarif_id + "\",\"car_id\":\"" +
                    Tools.get_poziv_gps + "\",\"additional_options\":\"" + Tools.jsonText(Tools.additional_options) + "\",\"dop_order_options\":\"" + Tools.dop_order_options + "\",\"route_distace\":\"" + "0" + "\",\"route_time\":\"" + "0" + "\",\"recured_order_id\":\"" +
                    Tools.loadText(Tools.activ_, "pay_order_id") + "\",\"tip_order_pay\":\"" + Tools.tip_oplaty + "\",\"city_id\":\"" + Tools.id_city + "\",\"check_bonus\":\"" + arg1 + "\",\"apply_bonus\":\"" + arg2 + "\",\"order_cost\":\"" + (Tools.order_cost + Tools.doplata_uslug) + "\", \"referal_code\":\"" + Tools.referal_phone + "\"}";
            }
        }
    // Final copy of the body so the anonymous request subclass can read it in getBody and
    // getHeaders.
    final String finalJson_str = body;
    // POST to the base URL plus the command; Volley delivers both listeners on the main thread, so
    // Post_ may touch views directly.
    StringRequest stringRequest = new StringRequest(Request.Method.POST, url_, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Cleared first, so later send_POST_2 calls are not blocked even when this reply is
            // then ignored.
            send_bool=false;
            // Everything before the first brace is dropped; e.g. a reply of ok{"code":"0"} keeps
            // {"code":"0"}. A reply with no brace is ignored without any message.
            int pos=response.indexOf("{");
            if (pos==-1)return;
            response=response.substring(pos);

            try {
                command_ = command;
                // StringRequest decodes with the charset from the response headers and falls back
                // to ISO-8859-1. When that fallback applied, re-encoding as ISO-8859-1 gives back
                // the original bytes, which are then decoded as UTF-8 so non-ASCII text reads
                // correctly.
                Post_(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        @SuppressLint("LongLogTag")
        public void onErrorResponse(VolleyError error) {
            // A timeout, network error or error status ends up here. The flag is cleared and a
            // retry toast is posted, and Post_ is not called.
            send_bool=false;
            Message msg = order_activity.Message_dialog_toast.obtainMessage();
            msg.obj = "Произошла ошибка запроса, попробуйте снова!";
            order_activity.Message_dialog_toast.sendMessage(msg);
            error.printStackTrace();
        }

    }) {

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Body bytes are UTF-8, matching the charset named in Content-Type.
            try {return finalJson_str == null ? null : finalJson_str.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {return null;}
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String>  params = new HashMap<String, String>();
            params.put("User-Agent", USER_AGENT);
            // The signature uses the same scheme as sendPostRequest: MD5 hex of the exact body
            // string plus Tools.md5_code. It is computed whenever Volley asks for headers.
            params.put("Signature", getMd5Hash(finalJson_str+Tools.md5_code));
            params.put("Content-Type", "application/json; charset=utf-8");
            return params;
        }
    };
    // Marked busy only once the request is fully built; either listener resets it.
    send_bool=true;
    if (android.os.Build.VERSION.SDK_INT > 9)
    {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    // 5000 ms for the first attempt and one retry. Before retrying, Volley adds the timeout times
    // the 1.0 multiplier, so the retry waits 10000 ms, roughly 15 s in all before onErrorResponse.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
            5000,
            1,
            1.0f));
    // Bypasses Volley's response cache, so each POST goes to the server.
    stringRequest.setShouldCache(false);
    // All requests from send_POST_2 share the tag getRequest.
    addToRequestQueue(stringRequest, "getRequest");
}
    }
    /**
     * Sets the tag, then adds the request to the shared queue, which Volley starts on creation.
     */
    public static void addToRequestQueue ( Request req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
    /**
     * Single queue, created lazily and shared by every call to send_POST_2.
     */
    private static RequestQueue requestQueue;
    /**
     * Builds the queue on first use from Tools.activ_, which must hold a usable Context by then.
     * The queue's cache is cleared on every call.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Tools.activ_);
        }
        requestQueue.getCache().clear();
        return requestQueue;
    }

    /**
     * Applies a Volley reply on the main thread, branching on the shared command_. The names are
     * distinct, so at most one branch runs. A reply that parses but lacks an expected key throws
     * JSONException, which is only printed, leaving the screens unchanged.
     */
    private static void Post_(String result) {
        // A null result posts the unreachable-server toast instead of parsing.
        if (result==null){
            Message msg = order_activity.Message_dialog_toast.obtainMessage();
            msg.obj = "Сервер не доступен";
            order_activity.Message_dialog_toast.sendMessage(msg);
        }else {
            if (command_.equals("accept_sms")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);

                    // The real outcome is in result.accept_result, a JSON string nested inside the
                    // top-level object.
                    if (jObj.getString("info").equals("OK")) {
                        JSONObject js_result = new JSONObject(jObj.getString("result"));
                        String ac_res = js_result.getString("accept_result");
                        if (ac_res.equals("false")) {
                            Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Не верный пин код!";
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        } else {
                            // The stored phone is 8 followed by the digits typed on the
                            // registration form, e.g. 123 becomes 8123. Both
                            // UserRegister.get_activ and SmsRegister.get_activ are dereferenced
                            // next, so both screens are expected to be set.
                            Tools.client_phone = "8" + UserRegister.Phone_reg.getText().toString();
                            Tools.saveText(Tools.activ_, "client_phone", Tools.client_phone);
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
            if (command_.equals("set_order_rating")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);

                    // Code 0 ends the order flow locally: the stored order id is cleared,
                    // driver_id is set to null, and form 1 is shown.
                    if (jObj.getString("code").equals("0")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Спасибо за заказ!";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.driver_id = null;
                        order_activity.setForm(1, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (command_.equals("set_profil_client")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    String code = jObj.getString("code");
                    // On code 0, the info_client text comes from the nested result object and the
                    // profile screen is told to save. On code 6, info_client is read from the top
                    // level instead.
                    if (code.equals("0")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        jObj = new JSONObject(jObj.getString("result"));
                        msg.obj = jObj.get("info_client").toString();
                        order_activity.Message_dialog_toast.sendMessage(msg);
                        profil_activity.Message_save_info.sendMessage(profil_activity.Message_save_info.obtainMessage());
                    }
                    if (code.equals("6")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = jObj.getString("info_client");
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (command_.equals("send_sms")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    String code = jObj.getString("code");
                    // Code 6 only toasts; any other code reads info first, so a reply without info
                    // fails before the code 0 check.
                    if (code.equals("6")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Не верные параметры ввода";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    } else {
                        String sms_info = jObj.getString("info");
                        if (code.equals("0")) {
                            JSONObject js_result = new JSONObject(jObj.getString("result"));
                            String sms_res = js_result.getString("sms_result");
                            // The info string is forwarded to the SMS screen only if that screen
                            // exists and the string is exactly 4 chars long; e.g. 1234 is
                            // forwarded and 12345 is not.
                            if (SmsRegister.get_activ != null && sms_info.length() == 4) {
                                Message msg = SmsRegister.Message_set_pas.obtainMessage();
                                if (sms_res.equals("true")) {
                                    msg.obj = sms_info;
                                } else {
                                    msg.obj = sms_info;
                                }
                                SmsRegister.Message_set_pas.sendMessage(msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (command_.equals("create_call")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    String code = jObj.getString("code");
                    if (code.equals("6")) {
                    } else if (code.equals("0")) {
                        JSONObject js_result = new JSONObject(jObj.getString("result"));
                        String ac_res = js_result.getString("msg_result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (command_.equals("call_cost")) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    // Only an info of OK is processed. The tariff override has its own try, so a
                    // missing tarif_id_default key does not stop the cost update.
                    if (jObj.getString("info").equals("OK")) {
                        JSONObject js_result = new JSONObject(jObj.getString("result"));
                        try{
                            String tarif_id_default=js_result.getString("tarif_id_default");
                            // Tools.tarif_id is replaced only by a value that is neither empty nor
                            // 0.
                            if (!tarif_id_default.equals("")&&!tarif_id_default.equals("0")){
                                Tools.tarif_id = js_result.getString("tarif_id_default");

                                }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        String tarif = js_result.getString("summary_cost");
                        // An empty cost shows a placeholder and leaves Tools.order_cost and the
                        // progress state unchanged.
                        if (tarif.equals("")){order_activity.tarif_text.setText("...");}
                        else{
                            String tmp = js_result.getString("summary_time");
                            if (!tmp.equals("")){tmp="\n"+tmp;}
                            // The cost is parsed as a float, so 350 is stored as 350.0. It is
                            // shown as 350.0 ₽ when is_fix is 1, or ~350.0 ₽ otherwise.
                            Tools.order_cost=Float.parseFloat(tarif);
                            String is_fix=js_result.getString("is_fix");
                            if (is_fix.equals("1")) {order_activity.tarif_text.setText(Tools.order_cost + " ₽");
                            }else{order_activity.tarif_text.setText("~" + Tools.order_cost + " ₽");}

                            String dist = js_result.getString("summary_distance");
                            try{Float dist_m=Float.valueOf(Float.parseFloat(dist));
                            }catch(Exception e){Float dist_m=Float.valueOf(0.0f);
                                e.printStackTrace();}
                        // The progress-off signal is sent only after a non-empty cost has been
                        // shown.
                        order_activity.Message_off_inprogres.sendMessage(order_activity.Message_off_inprogres.obtainMessage());}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (command_.equals("reject_order")) {
                // The progress dialog is closed before parsing, so it closes on every reply to
                // reject_order, even one that fails to parse.
                if (order_activity.dialog_progres != null) {
                    if (order_activity.dialog_progres.isShowing()) {
                        order_activity.dialog_progres.dismiss();
                    }
                }
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    String code = jObj.getString("code");
                    // Codes 3 and 6 only toast. Codes 200 and 201 both clear the order id in
                    // storage and in memory, null the driver, close the reject list and clear the
                    // address fields; they differ in toast text and in when the close message is
                    // sent.
                    if (code.equals("3")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "НЕИЗВЕСТНЫЙ ЗАПРОС";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    } else if (code.equals("6")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Параметры ввода некоректны";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                    } else if (code.equals("200")) {
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                        msg.obj = "Заказ  завершился";
                        order_activity.Message_dialog_toast.sendMessage(msg);
                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.id_order ="";
                        Tools.driver_id =null;
                        Activity_reject_list.Message_close.sendMessage(Activity_reject_list.Message_close.obtainMessage());
                        order_activity.Message_clear_adres_tools.sendMessage(order_activity.Message_clear_adres_tools.obtainMessage());
                    }else if (code.equals("201")) {
                        Activity_reject_list.Message_close.sendMessage(Activity_reject_list.Message_close.obtainMessage());
                        Message msg = order_activity.Message_dialog_toast.obtainMessage();
                            msg.obj = "Заказ отменен!";
                            order_activity.Message_dialog_toast.sendMessage(msg);
                        Tools.saveText(Tools.activ_, "id_order", "");
                        Tools.id_order ="";
                        Tools.driver_id =null;
                        order_activity.Message_clear_adres_tools.sendMessage(order_activity.Message_clear_adres_tools.obtainMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                // Handles codes 88, 6 and 100 and an info of OK; only the 88 and OK branches close
                // the progress dialog.
                if (command_.equals("create_order") || command_.equals("send_order")) {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(result);
                        String code = jObj.getString("code");
                        // Code 88 stores the bonus and coupon bonus values from the nested result
                        // and passes the info text to the bonus dialog handler.
                        if (code.equals("88")){
                            String m_bonus=jObj.getString("info");
                            JSONObject js_result = new JSONObject(jObj.getString("result"));
                            Tools.kol_bonus=js_result.getString("bonus");
                            Tools.coupon_bonus= js_result.getString("coupon_bonus");
                            Message msg = order_activity.Message_dialog_bonus.obtainMessage();
                            msg.obj = m_bonus;
                            order_activity.Message_dialog_bonus.sendMessage(msg);
                            if (order_activity.dialog_progres.isShowing()) { order_activity.dialog_progres.dismiss(); }
                        }else {
                            if (code.equals("6")) {
                                Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                msg.obj = "Ошибка параметров ввода!";
                                order_activity.Message_dialog_toast.sendMessage(msg);
                            } else if (code.equals("100")) {
                                Message msg = order_activity.Message_dialog_toast.obtainMessage();
                                msg.obj = "Повторный заказ не возможен!";
                                order_activity.Message_dialog_toast.sendMessage(msg);
                            } else if (jObj.getString("info").equals("OK")) {
                                JSONObject js_result = new JSONObject(jObj.getString("result"));
                                // The order_id from the nested result becomes the active order,
                                // both in memory and under id_order in storage.
                                Tools.id_order = js_result.getString("order_id");
                                Tools.saveText(Tools.activ_, "id_order", Tools.id_order);
                                //сохраним данные каторые заполнил клиент
                                order_activity.Message_save_adres_tools.sendMessage(order_activity.Message_save_adres_tools.obtainMessage());
                                if (order_activity.dialog_progres.isShowing()) {
                                    order_activity.dialog_progres.dismiss();
                                }
                                // Sent after id_order is stored in Tools and in storage, and after
                                // the address-save message is queued.
                                order_activity.Message_timer_get_info.sendMessage(order_activity.Message_timer_get_info.obtainMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }

    }
}
