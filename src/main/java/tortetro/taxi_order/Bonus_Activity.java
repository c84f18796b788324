/*
 * Shows the user's bonus balance, bonus status, referral code and any promo text, all taken from
 * the launching intent's extras. A tap on the send view shares the "discription" extra through
 * ACTION_SEND as plain text, and the back image closes the screen. The static get_activ and
 * code_referal give other code access to the open screen; onDestroy clears them only if they still
 * belong to this instance.
 */
package tortetro.taxi_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Bonus_Activity extends AppCompatActivity {
	
	public static Activity get_activ;
	/**
	 * Static so other code can update the shown referral code while this screen is open.
	 */
	public static TextView code_referal;
	
    String text_referal;

	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bonus);
		get_activ = this;
		
        TextView count_bonus = (TextView) findViewById(R.id.count_bonus);
		Intent intent = getIntent();
        String bonus_count = intent.getStringExtra("bonus_count");
        String bonus_text = intent.getStringExtra("bonus_text");
        text_referal = intent.getStringExtra("referal_code");
     
        count_bonus.setText(bonus_count);
        TextView text_status_bonus = (TextView) findViewById(R.id.text_status_bonus);
        text_status_bonus.setText(bonus_text);

        code_referal = (TextView) findViewById(R.id.code_referal);        
        code_referal.setText(text_referal);
		
		ImageView im_back_1 = (ImageView) findViewById(R.id.image_back_code);
        im_back_1.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
 		    finish(); 			
        }
      }); 
        
        
        // Final so the click listener below can capture it; a missing extra shares a null text.
        final String discription = intent.getStringExtra("discription");      
	    TextView send_friends = (TextView) findViewById(R.id.send_friends);
	    send_friends.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {        	
	     		Intent i = new Intent(android.content.Intent.ACTION_SEND);
	     		i.putExtra(android.content.Intent.EXTRA_TEXT, discription);
	     		i.setType("text/plain");
	     		startActivity(i);	     		
	        }
	    });
	    
        // This extra must be present: a null promo_text makes equals throw and onCreate fail.
        String promo_text = intent.getStringExtra("promo_text");

        // An empty promo hides the coupon block with INVISIBLE, which still keeps its space in the
        // layout.
        if(promo_text.equals("")) {	           	         
	           LinearLayout layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
	           layout_coupon.setVisibility(View.INVISIBLE);	        	   
	     	} else {	     		
	           LinearLayout layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
	           layout_coupon.setVisibility(View.VISIBLE);

		       TextView text_status_promo = (TextView) findViewById(R.id.text_status_promo);		       
		       text_status_promo.setText(promo_text);
	     	}
		
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics only if a newer instance has not already replaced them.
		if (get_activ == this) {
			get_activ = null;
			code_referal = null;
		}
	}

}
