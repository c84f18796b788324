/*
 * Lets the user edit the order's extra comment, prefilled from the "inf" extra. Save sends the
 * text to order_activity through Message_set_inf_text, stores it in Tools.additional_options and
 * closes the screen. Whenever the window gains focus, a task posted on the main-thread handler
 * opens the soft keyboard for the text field.
 */
package tortetro.taxi_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class Comment_activity extends AppCompatActivity {
	
	/**
	 * Static, and rebound on each onCreate to the newest screen's field.
	 */
	public static EditText text_inf;	
	public static Activity get_activ;
	/**
	 * Built while the activity is constructed on the main thread, so posted tasks run on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);
		get_activ = this;
		
		Intent intent = getIntent();
		String data_inf = intent.getStringExtra("inf");	

		text_inf = (EditText) findViewById(R.id.text_inf);
		text_inf.setText(data_inf);
		
        Button buttonSave = (Button) findViewById(R.id.buttonSave_com);
        buttonSave.setOnClickListener(new View.OnClickListener() {			
	        @Override
			          public void onClick(View v) {

	        	Message mess1 = order_activity.Message_set_inf_text.obtainMessage();
				// The text travels as a String in obj; order_activity's handler does the update in
				// its own turn.
				mess1.obj = text_inf.getText().toString();
				order_activity.Message_set_inf_text.sendMessage(mess1);
				
				// Also kept in Tools so the comment can be read without order_activity.
				Tools.additional_options = text_inf.getText().toString();

		        finish();
			          }
			        });		
		
		// Focus is requested here so the keyboard shown later attaches to this field.
		text_inf.requestFocus();

	} 
	
	/**
	 * Hides the keyboard using the window token of text_inf.
	 */
	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(text_inf.getWindowToken(),
			0);
		}
	}
	
	protected void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(text_inf, 0);
		}
	}  
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);

		// Posting with zero delay runs the keyboard request after this focus callback has returned
		// rather than during it.
		if (hasFocus) {
		// postDelayed runs in same thread as was called from.
		// We're in a UI thread already - no need to use a separate thread here.
			mHandler.postDelayed(mShowInputMethodTask, 0);
		}
	}
  
	/**
	 * Shared by every focus gain, so each one asks again for the keyboard.
	 */
	private Runnable mShowInputMethodTask = new Runnable() {
		public void run() {
		showInputMethod();
		}
	};
}
