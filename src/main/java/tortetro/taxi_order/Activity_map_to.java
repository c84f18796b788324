/*
 * Shows a map for picking the order's destination and turns the point under the map centre into an
 * address. Each camera move writes the centre into Tools.x_search/y_search and pings
 * Message_set_timer, which restarts a 300 ms delayed message on mHandler. When that message fires,
 * www2 loads a "whatshere" page for the point, and the callback installed by updateData2 reads the
 * address from JSON embedded in that page. It shows the address here and on order_activity, then
 * copies the search point into Tools.x_order_to/y_order_to. Message_dialog_adres_set is a second
 * route that fills the same views from a JSON reply with "info" and "geobjects". The static fields
 * are shared by the static handlers and point at the instance created most recently, so onCreate
 * must run before any message arrives.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.location.LocationManager;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortetro.taxi_order.autocomplete_dadata.Book_dadata;
import tortetro.taxi_order.interfaces.OnSuggestionsListener;
import tortetro.taxi_order.search_palace.Activity_palace;
import tortetro.taxi_order.utils.Wb;

public class Activity_map_to    extends AppCompatActivity
										implements CameraListener, OnSuggestionsListener {

    /**
     * Static so the static handlers can reach them; each onCreate rebinds them to the new
     * instance's views.
     */
    static MapView MapView_;
    static TextView	text_adres_title_to, text_adres_cyti_to;

	private LocationManager locationManager;
	public static Activity get_activ;
	/**
	 * Set to true once Message_dialog_adres_set has taken coordinates from a "public_only"
	 * geobject.
	 */
	static Boolean get_position = false;		
	/**
	 * Page loader created in onCreate; if mHandler fires while it is null, the failure is caught
	 * and only printed.
	 */
	static Wb www2;

    // Restarts the 300 ms delay on every camera move, so the address is looked up only once the map settles.
    public static Handler Message_set_timer = new Handler() {
		@SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {

            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            // Example: moves at 0, 100 and 250 ms leave a single pending message, which fires at
            // 550 ms.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, ""), 300);

        }
    };    
    /**
     * The remove and the send above must use this same code, or earlier messages would not be
     * cancelled.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;

    /**
     * The query holds y before x; since x_search carries latitude and y_search longitude, x=55.75,
     * y=37.61 yields "?whatshere%5Bpoint%5D=37.61%2C55.75".
     */
    private static String url2(String x, String y) {
		return Tools.MAPS_URL + "?whatshere%5Bpoint%5D="+y+"%2C"+x;
    }
    private static final Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
        	try {
            	// The round trip through Float cuts the coordinates to float precision before they
            	// go back to text, and an empty or non-numeric value is caught below, so no page
            	// is loaded.
            	Float v1 = Float.valueOf(Tools.x_search);
                Float v2 = Float.valueOf(Tools.y_search);             
                www2.loadUrl(url2(Double.toString(v1), Double.toString(v2)));

            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };

    /**
     * Fills the destination views from a JSON reply held as a String in msg.obj; nothing is shown
     * unless "info" equals "OK".
     */
    @SuppressLint("HandlerLeak")
	public static Handler Message_dialog_adres_set = new Handler() {           
        public void handleMessage(Message msg) {
        	// Message_set_inprogres receives "Error" before the reply is even parsed, whatever the
        	// reply contains.
        	Message mess1 = order_activity.Message_set_inprogres.obtainMessage();
	  	    mess1.obj = "Error";
	  	    order_activity.Message_set_inprogres.sendMessage(mess1);
        	
            String text = (String)msg.obj;
            Boolean error = false;
            try {
            	JSONObject json = new JSONObject(text);
               
                // A missing "info" key throws JSONException, which is logged at the end, and the
                // views stay unchanged.
                String r = json.getString("info");                
                if(! r.equals("OK"))
                	error = true;
                
                if(! error) {
                    JSONObject jsonResult = new JSONObject(json.getString("result"));
                    JSONArray jsonList_places = jsonResult.getJSONArray("geobjects");

                    // Every geobject overwrites the same two views, so the last entry in the list
                    // is what stays on screen.
                    for (int i = 0; i < jsonList_places.length(); i++) {
                    	String type_cod = jsonList_places.getJSONObject(i).getString("type");
                    	
           
	                    	if(type_cod.equals("public_only")) {
			                    String city = jsonList_places.getJSONObject(i).optJSONObject("address").getString("city");
			                    String street = jsonList_places.getJSONObject(i).optJSONObject("address").getString("street");
			                    String house = jsonList_places.getJSONObject(i).optJSONObject("address").getString("house");


			                    String d2_city = "";
			                    if(city.length()>0)
			                    	d2_city = d2_city + city;
			                    
			                    // Street "Park Street" with house "12" shows "Park Street, 12"; an
			                    // empty house shows just "Park Street".
			                    if(house.length()>0)
				                    text_adres_title_to.setText(street + ", " +  house);  
				                else
				                	text_adres_title_to.setText(street);
								text_adres_cyti_to.setText(d2_city);
			                    
			                    String x = jsonList_places.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
			                    String y = jsonList_places.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
			                    
			                    // Latitude goes into x and longitude into y, the same order the
			                    // camera callback uses.
			                    Tools.x_order_to = x;
			                    Tools.y_order_to = y;			
			                    
			                    if( ! Tools.x_order_to.equals("")) {
				                    Float v1 = Float.parseFloat(Tools.x_order_to);
			                    }
			                    if( ! Tools.y_order_to.equals("")) {
				                    Float v2 = Float.parseFloat(Tools.y_order_to);
			                    }
								get_position =true;
	                    	}
	                    	else {
		                    	String label = jsonList_places.getJSONObject(i).getString("label");
			                    String city = jsonList_places.getJSONObject(i).optJSONObject("address").getString("city");
			                    String street = jsonList_places.getJSONObject(i).optJSONObject("address").getString("street");
			                    String house = jsonList_places.getJSONObject(i).optJSONObject("address").getString("house");
			                    String addressline = jsonList_places.getJSONObject(i).optJSONObject("address").getString("addressline");

			                    // Each coordinate has its own catch, so a missing location only
			                    // logs and leaves that value empty.
			                    String y = "";
			                    try {
			                    y = jsonList_places.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
			                    } catch (Exception e) {
			                    	Log.e("JSON Parser", "Error parsing data " + e.toString());
			                    }
			                    String x = "";
			                    try {
			                    x = jsonList_places.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
			                    } catch (Exception e) {
			                    	Log.e("JSON Parser", "Error parsing data " + e.toString());
			                    }

			                    // Unlike the branch above, the house is always appended, so an
			                    // empty house leaves a trailing ", ".
			                    text_adres_title_to.setText(street + ", " +  house); 
	                          	text_adres_cyti_to.setText(city);

	                    	}
                    }
                }
            } catch (JSONException e) {
            	Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
           

        }
    };    	    
  
	/**
	 * The camera listener is attached before the first move, so that move also triggers a lookup,
	 * and www2 is created before that lookup's 300 ms delay expires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_map);
		get_activ = this;
		
		Intent intent = getIntent();			
		int int_form = intent.getIntExtra("int_form", 0);
		
		Button ibutt = (Button) findViewById(R.id.buttonSelect);
		// Copies the address shown here to order_activity, closes Activity_palace, asks
		// MainActivity for a new cost, then closes this screen.
		ibutt.setOnClickListener(new View.OnClickListener() {		
        @Override
		          public void onClick(View v) {

        			order_activity.text_adres_title_to.setText(text_adres_title_to.getText());  
                    order_activity.text_adres_cyti_to.setText(text_adres_cyti_to.getText());

                    Activity_palace.get_activ.finish();
                    MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
                    finish();
                    
                    
		          }
		        }); 
		
		text_adres_title_to = (TextView) findViewById(R.id.text_adres_title_to);
		text_adres_cyti_to  = (TextView) findViewById(R.id.text_adres_cyti_to);

		MapView_ = (MapView) findViewById(R.id.mapview_adres2_ya);
		MapView_.getMap().setRotateGesturesEnabled(true);
	
		locationManager = MapKitFactory.getInstance().createLocationManager();
		MapView_.getMap().addCameraListener(this);

		
		
		// The static listener holds this instance as the OnSuggestionsListener.
		listeners = this;

		text_adres_title_to.setText("");
		text_adres_cyti_to.setText("");
	 
        float x = 0;
        float y = 0;
        // An empty saved coordinate stays 0, so with no saved destination both values are equal.
        if( ! Tools.x_order_to.equals("")) {
            x = Float.parseFloat(Tools.x_order_to);
        }
        if( ! Tools.y_order_to.equals("")) {       	
            y = Float.parseFloat(Tools.y_order_to);
        }

        // Equal values, which include the 0,0 left by two empty strings, count as no saved
        // destination; otherwise, for example, 55.75 and 37.61 centre the camera there at zoom 17.
        if(y!=x)
          MapView_.getMap().move(
                  new CameraPosition(new Point(x, y), 17.0f, 0.0f, 0.0f));
        else {
      	    // The last search point is used only while order_activity shows no destination city;
      	    // otherwise the map keeps its default view.
      	    if(order_activity.text_adres_cyti_to.length() == 0) {
                x = 0;
                y = 0;
	            if( ! Tools.x_search.equals("")) {
                   x = Float.parseFloat(Tools.x_search);
                }
                if( ! Tools.y_search.equals("")) {
                   y = Float.parseFloat(Tools.y_search);
                }
           if(y!=x)
             MapView_.getMap().move(
              new CameraPosition(new Point(x, y), 17.0f, 0.0f, 0.0f));      	    	  
      	    }
        }
        
		www2 = new Wb(get_activ);
		updateData2();		
	}

	/**
	 * Installs the callback that turns each page loaded by www2 into the destination address.
	 */
	private void updateData2() {
		www2.setOnData(new Wb.OnLoad() {						
			@Override
			public void getdata(String source) {
				try {
            	    // The 52 added below is the length of this opening tag, so the cut starts
            	    // right at the embedded JSON.
            	    int start = source.indexOf("<script type=\"application/json\" class=\"config-view\">");            	    
            	    String copy_html = source.substring(start+52, source.length());
            	    // If no closing tag follows, end is -1 and substring throws, which sends
            	    // control to the catch below.
            	    int end = copy_html.indexOf("</script>");
            	    String config_text = copy_html.substring(0, end);

            	    
            	    JSONObject config = new JSONObject(config_text);
            	    JSONObject whatshere = config.getJSONObject("whatsherePreloadedResults");
            	    JSONObject exact_result = whatshere.getJSONObject("exactResult");

            	    String  text = exact_result.getString("title");
            	    // A title such as "улица Lenina, 12" splits at its last ", " into street
            	    // "Lenina" and house "12"; a title without ", " is used whole with an empty
            	    // house.
            	    int pos = text.lastIndexOf(", ");
            	    
            	    if(pos>0)  {           	    	
            	    	String house = exact_result.getString("title").substring(pos+2);
            	    	String adress = exact_result.getString("title").substring(0, pos);

            	    	Tools.to_street = adress.replace("улица ", "");
                    	Tools.to_house = house;  
			            text_adres_title_to.setText(adress.replace("улица ", "") + ", " + house);
            	    } else {
                        text_adres_title_to.setText(exact_result.getString("title"));
                        Tools.to_street = exact_result.getString("title");	
                        Tools.to_house = "";
            	    }
         
                    order_activity.text_adres_title_to.setText(text_adres_title_to.getText());

                    text = exact_result.getString("description");
                    // The comma count decides how much of the description becomes the city: under
                    // three commas the text is cut at indexOfNthChar with n 1, otherwise with n 2
                    // and any comma kept inside is turned into ';'.
                    int commas = order_activity.countChar(text, ',');
                    if(commas < 3) {
    					int comma_pos = order_activity.indexOfNthChar(text, 1, ',');
						Tools.to_city = text.substring(0, comma_pos);
                    } else {
    					int comma_pos = order_activity.indexOfNthChar(text, 2, ',');
						Tools.to_city = text.substring(0, comma_pos);						
						Tools.to_city = Tools.to_city.replace(",", ";");						
                    }                   
                    text_adres_cyti_to.setText(Tools.to_city);                                          
                    order_activity.text_adres_cyti_to.setText(text_adres_cyti_to.getText());
        			// The point becomes the destination only after its address has been parsed
        			// without error.
        			Tools.x_order_to = Tools.x_search;
        			Tools.y_order_to = Tools.y_search;
            	    
            	} catch (Exception e) {
            	    // no address for this point: the destination stays as it was, and is what is shown
            	    Log.e("JSON Parser", "Error parsing data " + e.toString());
            	    text_adres_title_to.setText(Tools.to_house.length() > 0 ? Tools.to_street + ", " + Tools.to_house : Tools.to_street);
            	}
			}
		});
		
	}
 	
	/**
	 * Tears down only while get_activ is still this instance, so a late onDestroy of an older
	 * instance does not unhook the newer instance's map.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a closed screen takes no more map moves or page answers
		if (get_activ == this) {
			MapView_.getMap().removeCameraListener(this);
			mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
			www2.bool_stop = true;
			get_activ = null;
		}
	}

	private static OnSuggestionsListener listeners = null;
	   

    /**
     * x is latitude and y longitude; storing them before the ping lets mHandler read the latest
     * point when the delay ends.
     */
    private void get_adress_point(Double x, Double y) {
        try {
        	Tools.x_search = Double.toString(x);
        	Tools.y_search = Double.toString(y);
        	

    	    Message_set_timer.sendMessage(Message_set_timer.obtainMessage());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onCameraPositionChanged(@NonNull Map map, @NonNull CameraPosition cameraPosition,
                                        @NonNull CameraUpdateSource cameraUpdateSource, boolean b) {	
	    // Fires for every camera change, including the programmatic move in onCreate, and each
	    // call restarts the 300 ms delay.
	    get_adress_point(cameraPosition.getTarget().getLatitude(),cameraPosition.getTarget().getLongitude());  
    }

	/**
	 * Only the first suggestion is used; an empty list makes get(0) throw.
	 */
	@Override
	public void onSuggestionsReady(List<Book_dadata> suggestions, List<String> suggestionsData) {

        text_adres_cyti_to.setText(suggestions.get(0).getCity_label());

        Tools.to_city = suggestions.get(0).getCity_label();

		// Sets the destination coordinates, latitude in x and longitude in y, without moving the
		// map.
		Tools.x_order_to = suggestions.get(0).getObj_lat();
		Tools.y_order_to = suggestions.get(0).getObj_lon();
		
    	if(! Tools.x_order_to.equals("")) {
	        Float v1 = Float.parseFloat(Tools.x_order_to);
        }
        if(! Tools.y_order_to.equals("")) {
            Float v2 = Float.parseFloat(Tools.y_order_to);
        }
    
	}

	/**
	 * Suggestion errors are ignored; the screen keeps what it shows.
	 */
	@Override
	public void onError(String err) {

	}

}
