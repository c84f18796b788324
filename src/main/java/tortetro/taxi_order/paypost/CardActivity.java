/*
 * Takes a card number, expiry date and CVC and pays the COST amount through a card gateway. On
 * approval it sends the gateway's order id to RequestTask's get_3dautoriz request. The POST runs
 * on a worker thread, and its reply comes back through handler to the main thread, where
 * on_gateway parses it and shows a toast on refusal or failure. On open the screen also stores
 * itself in Tools fields, shows an unlink button only when Tools.pay_order_id is set, and sends a
 * payment check request.
 */
package tortetro.taxi_order.paypost;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import tortetro.taxi_order.R;
import tortetro.taxi_order.RequestTask;
import tortetro.taxi_order.Tools;

// Регистрация банковской карты: оплата COST через платёжный шлюз, затем get_3dautoriz
public class CardActivity extends AppCompatActivity {

    private EditText card_number, card_date, card_cvc;
    /**
     * Created while the activity is constructed on the main thread, so the worker's posts run on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_card);
        Tools.activ_card = this;
        Tools.resultActiv = this;
        // The amount stays as the text received: it is shown on the button and sent unchanged as
        // the cost field. A missing COST extra gives the text null in both.
        final String cost = getIntent().getStringExtra("COST");
        ((TextView) findViewById(R.id.text_card_title)).setText(getIntent().getStringExtra("NAME"));
        card_number = (EditText) findViewById(R.id.card_number);
        card_date = (EditText) findViewById(R.id.card_date);
        card_cvc = (EditText) findViewById(R.id.card_cvc);
        findViewById(R.id.image_back_card).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button pay = (Button) findViewById(R.id.button_card_pay);
        pay.setText("Оплатить " + cost + " ₽");
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pay(cost);
            }
        });
        Button unlink = (Button) findViewById(R.id.button_card_unlink);
        // Hidden while Tools.pay_order_id is the empty string.
        unlink.setVisibility(Tools.pay_order_id.equals("") ? View.GONE : View.VISIBLE);
        unlink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RequestTask.sendGet_2("get_cancel_3dautoriz?", "telefon=" + Tools.client_phone + "&pay_order_id=" + Tools.pay_order_id,
                        "get_cancel_3dautoriz", true, CardActivity.this);
            }
        });
        // Unlike the other requests here, this one passes false and no activity.
        RequestTask.sendGet_2("get_check_pay_order_oplata?", "telefon=" + Tools.client_phone, "get_check_pay_order_oplata", false, null);
    }

    private void pay(String cost) {
        try {
            // The signature covers this exact string, so any change to field order, names or
            // encoding changes the signature the gateway receives.
            final String form = "service_id=" + Tools.alba_service_id + "&key=" + Tools.alba_key + "&cost=" + cost
                    + "&card=" + URLEncoder.encode(card_number.getText().toString(), "UTF-8")
                    + "&exp=" + URLEncoder.encode(card_date.getText().toString(), "UTF-8")
                    + "&cvc=" + URLEncoder.encode(card_cvc.getText().toString(), "UTF-8");
            // The secret key is only appended before hashing and is never part of the body sent.
            final String sign = RequestTask.getMd5Hash(form + Tools.alba_secret_key);
            // Network work has to leave the main thread, since Android forbids it on the UI
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    String answer;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(Tools.CARD_GATEWAY_URL).openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Signature", sign);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes("UTF-8"));
                        }
                        // Replies with status 400 or above are read from the error stream, so a
                        // refusal body still reaches on_gateway as text.
                        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            // Copies the body in 4 KB chunks until read reports the end of the
                            // stream.
                            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                            answer = bytes.toString("UTF-8");
                        }
                    } catch (Exception e) {
                        // Any connection or read failure becomes null. The JSONObject constructor
                        // then throws in on_gateway, and the user sees the gateway-unavailable
                        // toast.
                        answer = null;
                    }
                    final String result = answer;
                    // Hands the reply to the main thread, where on_gateway shows toasts and starts
                    // the follow-up request.
                    handler.post(new Runnable() {
                        public void run() {
                            on_gateway(result);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // If building the form or the signature fails, the error is only logged: no request is
            // sent and the user sees nothing.
            e.printStackTrace();
        }
    }

    private void on_gateway(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            // Only the status approved goes on. Any other status shows the gateway's message. A
            // missing status or message field throws and ends in the unavailable toast.
            if (json.getString("status").equals("approved")) {
                // The order id is kept in a shared Tools field and is also sent in this request.
                Tools.for_save_pay_id_order_recur = json.getString("order_id");
                RequestTask.sendGet_2("get_3dautoriz?", "telefon=" + Tools.client_phone + "&pay_order_id=" + Tools.for_save_pay_id_order_recur,
                        "get_3dautoriz", true, this);
            } else {
                Toast.makeText(this, "Оплата отклонена: " + json.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Платёжный шлюз не доступен", Toast.LENGTH_LONG).show();
        }
    }
}
