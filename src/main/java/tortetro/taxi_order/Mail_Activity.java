/*
 * Shows a screen with an email field that takes focus, and opens the soft keyboard for it each
 * time the window gains focus. The back image and the send button both only close the screen; the
 * field's text is not read when either is tapped. The keyboard is opened by a task posted on the
 * main-thread handler from onWindowFocusChanged.
 */
package tortetro.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class Mail_Activity extends AppCompatActivity {
	
	/**
	 * Static, so it points at the field of the screen created last.
	 */
	public static EditText EditText_mail;	
	public static Activity get_activ;
	/**
	 * Created with the activity on the main thread, so the posted keyboard task runs there.
	 */
	private Handler mHandler = new Handler();
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mail);
		get_activ = this;
		
		ImageView im_back = (ImageView) findViewById(R.id.image_back_mail);
        im_back.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	  finish(); 
        }
      });

        Button buttonSend_Mail = (Button) findViewById(R.id.buttonSend_Mail);
		// Closes the screen without reading or sending the entered address.
		buttonSend_Mail.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
			    
		     	finish();				
				
			}						 
		});			            
          
		EditText_mail = (EditText) findViewById(R.id.EditText_mail);
		// Focus is set here so the keyboard opened on window focus goes to this field.
		EditText_mail.requestFocus();
	} 
	
	/**
	 * Hides the keyboard using the window token of EditText_mail.
	 */
	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(EditText_mail.getWindowToken(),
			0);
		}
	}
	
	protected void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(EditText_mail, 0);
		}
	}  
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);

		// A zero-delay post makes showInputMethod run after this callback returns, on each focus
		// gain.
		if (hasFocus) {
		// postDelayed runs in same thread as was called from.
		// We're in a UI thread already - no need to use a separate thread here.
			mHandler.postDelayed(mShowInputMethodTask, 0);
		}
	}
  
	/**
	 * One shared task reused for every focus gain.
	 */
	private Runnable mShowInputMethodTask = new Runnable() {
		public void run() {
		showInputMethod();
		}
	};
}
