/*
 * Screen that asks for a phone number and opens SmsRegister with it as the "phone" extra once it
 * has exactly ten characters. Otherwise it posts a warning text to order_activity's toast handler.
 * The soft keyboard is shown each time the window gains focus, through a runnable posted on a
 * Handler. Static fields publish the phone field and the activity to other code.
 */
package tortetro.taxi_order.registration_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;

public class UserRegister extends AppCompatActivity  {

    /**
     * Static and reassigned in onCreate, so it refers to the field of the most recently created
     * screen.
     */
    public static EditText Phone_reg;

    /**
     * Set in onCreate and used as the Intent context when starting SmsRegister.
     */
    public static Activity get_activ;

    private Handler mHandler = new Handler();
    /**
     * Posted from onWindowFocusChanged so that showSoftInput runs after the focus event has been
     * processed.
     */
    private Runnable mShowInputMethodTask = new Runnable() {
        public void run() {
            showInputMethod();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_reg);
        get_activ = this;

        ImageView bt_bak = (ImageView)findViewById(R.id.image_back_mail);
        bt_bak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        Phone_reg = (EditText)findViewById(R.id.phone_reg);
        Phone_reg.requestFocus();

        TextView next = (TextView)findViewById(R.id.text_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the raw characters, so 9161234567 proceeds while 9 or 11 characters show
                // the toast.
                if (Phone_reg.length() == 10) {

                    Intent toReg = new Intent(get_activ, SmsRegister.class);
                    toReg.putExtra("phone", Phone_reg.getText().toString().trim());
                    Tools.activ_.startActivity(toReg);

                } else {
                    // obtainMessage takes a pooled Message already targeted at that handler, which
                    // receives the text in obj.
                    Message m = order_activity.Message_dialog_toast.obtainMessage();
                    m.obj = "Укажите корректный номер телефона.";
                    order_activity.Message_dialog_toast.sendMessage(m);
                }
            }
        });

    }

    protected void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(Phone_reg.getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(Phone_reg, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Even a zero delay defers the call to a later pass of the message loop.
            mHandler.postDelayed(mShowInputMethodTask, 0);
        }
    }

    /**
     * Returns false for every key without calling super, so the base class key handling is skipped
     * and the key is reported as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            return false;
    }

}
