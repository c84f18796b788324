/*
 * Shows the tariffs as a header list in which the row at order_activity.selected_position gets a
 * dark background. Tapping another row only moves the highlight; tapping the highlighted row again
 * opens Activity_adapter_tarifs on that tariff. The static handler receives the position picked
 * there, moves the highlight through order_activity.adapter_t, updates the tariff title and
 * Tools.tarif_id, and can request a new cost from MainActivity.
 */
package tortetro.taxi_order.adapter_tarifs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tortetro.taxi_order.MainActivity;
import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;

public class DataAdapter_Title2 extends RecyclerView.Adapter<DataAdapter_Title2.ViewHolder> {
	
	private LayoutInflater inflater;
	/**
	 * Static so the static handler can read it; it holds the list passed to the most recent
	 * constructor call.
	 */
	private static List<Phone> tarifs;
	View view;
	@SuppressLint("HandlerLeak")
	public static Handler Message_set_indicator = new Handler() {
	       @Override
           public void handleMessage(Message msg) {
    	   
    		int last_position = (int)msg.obj;
        	boolean flag = false;
        	// Rebinding the old and new rows redraws both backgrounds; moving from 1 to 3 clears
        	// row 1 and darkens row 3.
        	order_activity.adapter_t.notifyItemChanged(order_activity.selected_position);
        	// flag is set only when the position changes while Tools.form_set_curent is 2, so
        	// picking the current tariff again never asks for a new cost.
        	if (order_activity.selected_position!=last_position)	
        	if (Tools.form_set_curent==2){
        		flag=true;   	
        	}
    		
    		order_activity.selected_position = last_position;
    		order_activity.adapter_t.notifyItemChanged(order_activity.selected_position);
    		// The title, tarif_id and the cost request all depend on text_tarif_title existing;
    		// when it is null only the highlight moves.
    		if (order_activity.text_tarif_title!=null){
    			order_activity.text_tarif_title.setText(tarifs.get(order_activity.selected_position).getTitle_Name());
    			Tools.tarif_id = tarifs.get(order_activity.selected_position).get_id_tarif();
        		if (flag)
        		MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
    		}            	    		
    	     		
          }
      };

	public DataAdapter_Title2(Context context, List<Phone> tarifs) {

		DataAdapter_Title2.tarifs = tarifs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public DataAdapter_Title2.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		
		view = inflater.inflate(R.layout.item_tarif_header, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DataAdapter_Title2.ViewHolder holder, int position) {
		Phone phone = tarifs.get(position);
		holder.name_title.setText(phone.getTitle_Name());
		holder.name_inf_time.setText(phone.getInf_time());
		if(order_activity.selected_position ==position)
		holder.itemView.setBackgroundColor (Color.parseColor("#473d3d"));
		else holder.itemView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public int getItemCount() {
		return tarifs.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView name_title,name_inf_time;
		LinearLayout Layout_Title;

		ViewHolder(View view) {
			super(view);
			name_title = (TextView) view.findViewById(R.id.text_name_tarif);
			name_inf_time = (TextView) view.findViewById(R.id.text_time);
			Layout_Title = (LinearLayout) view.findViewById(R.id.FrameLayout_tarif);
			Layout_Title.setOnClickListener(new View.OnClickListener() {
				@TargetApi(11)
				@Override
				public void onClick(View view) {
					// Skips taps on a holder that has no adapter position, such as one being
					// removed.
					if (getAdapterPosition()==RecyclerView.NO_POSITION)
						return;
					// Saving the old selection separates a first tap from a repeat: with row 2
					// selected, tapping row 4 only moves the highlight, while tapping row 2 again
					// opens the full-screen view at page 2.
					int last_position=order_activity.selected_position;
					notifyItemChanged(order_activity.selected_position);
				    order_activity.selected_position = getLayoutPosition();
				    notifyItemChanged(order_activity.selected_position);
				    if(last_position==order_activity.selected_position){
				    	Intent intent = new Intent(order_activity.mContext.getActivity(), Activity_adapter_tarifs.class); 
				    	intent.putExtra("int_value",order_activity.selected_position);
				    	order_activity.mContext.startActivity(intent);
				    }       	
				}
			});

		}
	}

}
