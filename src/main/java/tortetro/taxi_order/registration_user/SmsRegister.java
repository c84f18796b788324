/*
 * Runs the SMS-code step of registration. onCreate requests a code for the phone passed in the
 * intent, wires the back, resend and send controls, and starts a 60-second countdown. The
 * countdown's Timer runs UpdateTimeTask, which posts each tick back to the UI thread through the
 * stored activity. The static fields and handlers are shared with other code, so onCreate must run
 * before either handler or the task touches the views. onStop cancels the timer.
 */
package tortetro.taxi_order.registration_user;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import tortetro.taxi_order.R;
import tortetro.taxi_order.RequestTask_Post;

import java.util.Timer;
import java.util.TimerTask;

public class SmsRegister extends AppCompatActivity {

    /**
     * Seconds left in the countdown; static so UpdateTimeTask can decrement it, and reset to 60 by
     * each onCreate.
     */
    private static int sek = 60;
    public static EditText sms_reg_edit;
    private static Button bt_s;
    private static TextView Sek_label;
    static Timer timer;

    /**
     * Last created instance; UpdateTimeTask uses it to run its UI update on the main thread.
     */
    public static Activity get_activ;

    @SuppressLint("HandlerLeak")
    public static Handler Message_set_pas = new Handler() {
        public void handleMessage(Message msg) {
            String sms = (String)msg.obj;
            sms_reg_edit.setText(sms);
            bt_s.setVisibility(View.VISIBLE);
        }
    };

    @SuppressLint("HandlerLeak")
    static Handler Message_timer_go = new Handler() {
        public void handleMessage(Message msg) {
            timer = new Timer();
            timer.schedule(new UpdateTimeTask(), 0, 1000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sms_reg);

        get_activ = this;

        // The extra gets an "8" prefix, e.g. "123" becomes "8123"; the same string is used by
        // every request below.
        final String ph_s = "8" + getIntent().getStringExtra("phone");

        // A code is requested as soon as the screen opens; tapping the zapr label sends the same
        // request again.
        RequestTask_Post.send_POST_2(ph_s, "", "send_sms");

        ImageView bt_bak = (ImageView)findViewById(R.id.image_back_mail);
        bt_bak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView zapr = (TextView)findViewById(R.id.zapros_sms_label);
        zapr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTask_Post.send_POST_2(ph_s, "", "send_sms");
            }
        });

        Sek_label = (TextView)findViewById(R.id.sek_label);
        sms_reg_edit = (EditText)findViewById(R.id.sms_reg);
        bt_s = (Button)findViewById(R.id.buttonSend_reg);
        bt_s.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the phone together with whatever text is in the code field, with no length
                // check here.
                RequestTask_Post.send_POST_2(ph_s, sms_reg_edit.getText().toString(), "accept_sms");
            }
        });

        sms_reg_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button appears only if the field holds exactly four characters when the
                // field itself is tapped.
                if (sms_reg_edit.getText().length() == 4){
                    if (sms_reg_edit.getText().length() > 3){
                        bt_s.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        sms_reg_edit.requestFocus();
        sek = 60;
        Message_timer_go.sendMessage(Message_timer_go.obtainMessage());
    }

    /**
     * Starting from 60, the first tick shows "59 сек." and the sixtieth tick shows "0 сек.", then
     * cancels itself.
     */
    static class UpdateTimeTask extends TimerTask {

        public void run() {
            get_activ.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    sek--;

                    Sek_label.setText(String.valueOf(sek) + " сек.");
                    // the count stops at zero
                    if (sek <= 0) UpdateTimeTask.this.cancel();

                }
            });
        }
    }

    protected void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(sms_reg_edit.getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(sms_reg_edit, 0);
        }
    }

    private Handler mHandler = new Handler();
    private Runnable mShowInputMethodTask = new Runnable() {
        public void run() {
            showInputMethod();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // A zero delay still queues the keyboard request behind the current focus change
            // instead of running it inline.
            mHandler.postDelayed(mShowInputMethodTask, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only onCreate starts the countdown, so it does not resume if the screen comes back after
        // being stopped.
        timer.cancel();

    }
}
