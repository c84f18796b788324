/*
 * Binds each Phone tariff into a full-size card with its image, car info, tariff info and title.
 * Each card's click_view reports the card's position to DataAdapter_Title2.Message_set_indicator,
 * then closes the Activity_adapter_tarifs instance held in its static get_activ.
 */
package tortetro.taxi_order.adapter_tarifs;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tortetro.taxi_order.R;

class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> implements View.OnClickListener {

	private LayoutInflater inflater;
	private List<Phone> tarifs;
	DataAdapter(Context context, List<Phone> tarifs) {
		this.tarifs = tarifs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void onClick(View v) {
	
		
	}
	@Override
	public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Each card is inflated from list_item with attachToRoot false, because RecyclerView
		// attaches the view itself.
		View view = inflater.inflate(R.layout.list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {
		Phone phone = tarifs.get(position);
		holder.imageView.setImageBitmap(phone.getImage2());
		holder.nameView.setText(phone.getAuto_info());
		holder.companyView.setText(phone.getTarif_info());
		holder.name_title.setText(phone.getTitle_Name());
	}

	@Override
	public int getItemCount() {
		return tarifs.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView imageView;
		final TextView nameView, companyView,click_view,name_title;
		ViewHolder(View view) {
			super(view);
			name_title = (TextView) view.findViewById(R.id.name_title);
			imageView = (ImageView) view.findViewById(R.id.image_);
			nameView = (TextView) view.findViewById(R.id.name_);
			companyView = (TextView) view.findViewById(R.id.company_);
			click_view = (TextView) view.findViewById(R.id.click_view);
			click_view.setOnClickListener(new View.OnClickListener() {	
		        @Override
		        public void onClick(View v) {
		        	Message msg = DataAdapter_Title2.Message_set_indicator.obtainMessage();            
		            // The layout position is boxed as an Integer in obj; the handler casts it back
		            // to int and uses it as the new selected tariff index, so tapping the third
		            // card sends 2.
		            msg.obj = getLayoutPosition();   
		            DataAdapter_Title2.Message_set_indicator.sendMessage(msg);
		        	// sendMessage only queues the message, so the screen starts finishing before
		        	// the handler applies the choice.
		        	Activity_adapter_tarifs.get_activ.finish();
		        }
		    });
		}
	}

}
