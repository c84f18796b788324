/*
 * Shows a short message from the "text_dialog" intent extra in a transparent activity that closes
 * itself after 1.5 seconds. onCreate sets the window flags, fills the text and schedules
 * MyTimerTask on a static Timer shared by every instance, and the task calls finish back on the UI
 * thread. The static activ_dialog points at the newest instance, so in onDestroy only that
 * instance cancels the shared timer.
 */
package evlazo.taxi_order.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import evlazo.taxi_order.R;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomToast extends Activity {

	static Activity activ_dialog;
	Context context;
    AlertDialog.Builder ad;

    static Timer timer1;
    MyTimerTask myTimerTask;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // FLAG_WATCH_OUTSIDE_TOUCH makes the system report taps outside the window as
        // ACTION_OUTSIDE; returning true consumes them so they do nothing here, while
        // FLAG_NOT_TOUCH_MODAL lets those taps reach the window beneath.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			// requestWindowFeature must be called before setContentView, which is why it sits
			// ahead of the layout call.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		setContentView(R.layout.toast_info);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		activ_dialog = this;

		Intent intent = getIntent();
		String text_dialog = intent.getStringExtra("text_dialog");

        ((TextView) findViewById(R.id.textView1_str)).setText(text_dialog);


		// A timer left by an earlier instance is cancelled, so only the newest schedule stays;
		// Timer.cancel also ends that timer's thread.
		if(timer1 != null)
        {
            timer1.cancel();
        }
        timer1 = new Timer();
        myTimerTask = new MyTimerTask();
        // 1500 ms delay; the task runs on the Timer's background thread, not the UI thread.
        timer1.schedule(myTimerTask, 1500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Below Honeycomb any key closes the toast; otherwise false leaves the key unhandled here.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        finish();
	        return true;
	    }
	    return false;
	}

	@Override
	public void onBackPressed() {
	    // On Honeycomb and later the back press does nothing, because super is not called.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	       finish();
	    }
	}


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer's thread ends with the toast
        if (activ_dialog == this) timer1.cancel();
    }



    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // finish is posted to the UI thread because this run executes on the Timer thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }

    }

}
