/*
 * Referral screen where the client types a referral code in a dialog and sends it with their phone
 * number to the server. The current instance is kept in static fields, so the static dialog
 * builder and Message_set_info_referal can use its context and message label. onDestroy clears
 * those fields only for that same instance. Server replies reach the label when a String is posted
 * to Message_set_info_referal.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class referal_activity extends AppCompatActivity {

    /**
     * Context of the live instance, used by Dialog_code_Message and its request; null after that
     * instance is destroyed.
     */
    private static Context con_ ;
    private static TextView activation_message;
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_info_referal = new Handler() {
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            // an answer that comes after the screen closed has nothing to show on
            if (activation_message != null) activation_message.setText(text);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_referal);
        con_ = this;
        TextView activation_dial = (TextView) findViewById(R.id.activation_dial);
        activation_dial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog_code_Message();
            }
        });
        ImageView image_back = (ImageView) findViewById(R.id.image_back_referal);
        image_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        activation_message = (TextView) findViewById(R.id.activation_message);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance, created before this one was destroyed, from losing its
        // references.
        if (con_ == this) {
            con_ = null;
            activation_message = null;
        }
    }

    /**
     * Must run while an instance is alive, since the Dialog is built on con_; the dialog is not
     * cancelable, so only its two buttons close it.
     */
    public static void Dialog_code_Message()
    {
        final Dialog dialog = new Dialog(con_);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_write_code);
        final EditText editText_code = (EditText) dialog.findViewById(R.id.order_code);
        // The keyboard is requested 100 ms later, after the dialog below has been shown.
        show(con_, editText_code);

        Button Btn_code_ok = (Button) dialog.findViewById(R.id.btn_code_ok);
        Btn_code_ok.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // Sends action "set_referal_code" with the stored client phone and the typed
                  // code, passing con_ as context; the dialog closes without waiting for the
                  // answer.
                  RequestTask.sendGet_2("set_referal_code?","telefon="+Tools.client_phone+"&code="
                          +editText_code.getText().toString(),"set_referal_code",true, con_);
                  dialog.cancel();
              }
          });

        Button Btn_code_cancel = (Button) dialog.findViewById(R.id.btn_code_cancel);
        Btn_code_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Same as profil_activity.show: asks for the keyboard on edit after 100 ms and moves the
     * cursor to the end, printing and dropping any exception.
     */
    public static void show(final Context activity, final EditText edit) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager keyboard = (InputMethodManager)
                            activity.getSystemService(INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(edit, 0);
                    edit.setSelection(edit.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(show, 100);
    }
}
