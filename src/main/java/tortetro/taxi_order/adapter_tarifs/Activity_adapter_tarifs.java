/*
 * Shows the tariff list full screen as a horizontal, page-snapping RecyclerView fed from
 * order_activity.tarifs, with a dot indicator drawn under the cards. It opens on the page given by
 * the int_value intent extra, reaching it through newScrollTo. The static get_activ reference lets
 * DataAdapter's card button close this screen after it reports the chosen page to
 * DataAdapter_Title2.
 */
package tortetro.taxi_order.adapter_tarifs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import tortetro.taxi_order.R;
import tortetro.taxi_order.order_activity;

//Полноэкранная Активити с выбором тарифа
public class Activity_adapter_tarifs extends AppCompatActivity{
	
	private final int mItemCount = 2000;
	private final Handler mHandler = new Handler();

	private final PagerSnapHelper mLinearSnapHelper = new PagerSnapHelper();

	/**
	 * Set in onCreate and cleared in onDestroy; DataAdapter calls finish on it from a card click.
	 */
	public static Activity_adapter_tarifs get_activ;
	public RecyclerView recyclerView;
	private int maxScrolls = mItemCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		   super.onCreate(savedInstanceState);
		   overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		   setContentView(R.layout.layout_tarif_indicator);
		   get_activ = this;
	    	
    		recyclerView = (RecyclerView) findViewById(R.id.pager);
    		DataAdapter adapter = new DataAdapter(this,order_activity.tarifs);
	        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
	        
	        /// его нужно явно определить по умолчанию используется вертикальная ориентация
	        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
	        recyclerView.setLayoutManager(mLinearLayoutManager);
	        recyclerView.setAdapter(adapter);
	        recyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());
	        
	        // You can scroll directly to any position (if you know the number of items is fixed).
	        recyclerView.scrollToPosition(1);

	        // Snap to items.
	        mLinearSnapHelper.attachToRecyclerView(recyclerView);
	        
		    // The starting page comes from int_value, which DataAdapter_Title2 fills with its
		    // selected row; without the extra the pager opens at 0.
		    newScrollTo(this.getIntent().getIntExtra("int_value",0));
	 }
	
	
    private void setInitialData() {

    }
	    
	@Override
	public void onResume() {		
			 super.onResume();
	 }
	    
	@Override
	protected void onPause() {		
			 super.onPause();
	}
	    
	 @Override
     protected void onStop()
     {
             super.onStop();
     }
	 @Override
     protected void onDestroy()
     {
             super.onDestroy();
             // The static reference is cleared only if it still points to this instance, so a
             // newer instance created earlier keeps its own reference.
             if (get_activ == this) get_activ = null;
     }
	 @Override
	    protected void onStart(){
	        super.onStart();
	    }
	 //Перемещение
	@SuppressWarnings("unused")
	private void fireScrollTo() {
	    	maxScrolls--;
	    	if (maxScrolls > 0) {
	    		final int to = (int) (Math.random() * mItemCount);
	    		newScrollTo(to);
	    		mHandler.postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	    				fireScrollTo();
	    			}
	    		}, 2000);
	    	}
	    }

	 // Make sure that when scrollToPosition() calls scroll, smoothScrollToPosition() is called. 
	 private void newScrollTo(final int pos) {
	        // Starts a smooth scroll, then checks whether the target already has a laid-out
	        // holder; if so it smooth-scrolls again, otherwise it falls back to the jump below.
	        recyclerView.smoothScrollToPosition(pos);
	        if (recyclerView.findViewHolderForLayoutPosition(pos) != null) recyclerView.smoothScrollToPosition(pos);
	        else {
	            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	                @Override
	                public void onScrolled(RecyclerView recyclerView, int d, int md) {
	                    super.onScrolled(recyclerView, d, md);
	                    // The listener removes itself on its first callback, so each jump gets at
	                    // most one follow-up; when that callback reports no horizontal movement,
	                    // newScrollTo runs again after the jump's layout.
	                    recyclerView.removeOnScrollListener(this);
	                    if (d == 0) newScrollTo(pos);
	                }
	            });
	            recyclerView.scrollToPosition(pos);
	        }
	    }
	 
	 public static String Base64toString(Bitmap bitmap){
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  // PNG is lossless, so the quality value 100 is ignored; DEFAULT flags put line
			  // breaks into the Base64 text.
			  bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			  byte[] b = baos.toByteArray();
			  return Base64.encodeToString(b, Base64.DEFAULT);
			}
	 
	 public static Bitmap fromBase64(String base64)
             throws IllegalArgumentException
 {
         // Text up to the first comma is dropped, so a data-URI header is skipped; with no comma
         // indexOf gives -1 and the whole string is decoded. Malformed Base64 throws
         // IllegalArgumentException, and bytes that are not an image give a null Bitmap.
         byte[] bytes = Base64.decode(base64.substring(base64.indexOf(",")  + 1), Base64.DEFAULT);
         return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
 }
}
