/*
 * Drives an address suggestion dropdown. The filter checks the typed text, empties the shared
 * static result list on the UI thread and sends a geo-object query through RequestTask. The static
 * parser list_add_adres turns a JSON answer into Book entries and appends them to that same list.
 * getCount, getItem and getView read the list to draw two-line rows with an icon. getItem records
 * the requested row's label in old_res, so that exact text does not start a new search. getData
 * and getData_Url send GET requests carrying an MD5 Signature header of the query plus
 * Tools.md5_code, and return the body as one string.
 */
package evlazo.taxi_order.autocomplete_dadata;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import evlazo.taxi_order.R;
import evlazo.taxi_order.RequestTask;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.autocomplete.Book;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAutoCompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Sent as the User-Agent header by both getData and getData_Url.
	 */
	public final static String USER_AGENT = "Mozilla/5.0";
	private final Context mContext;
    /**
     * Label of the last row fetched through getItem. performFiltering sends nothing when the typed
     * text equals it. It is static, so every adapter instance shares it.
     */
    static public String old_res;
	/**
	 * Static and shared by every instance and by the static parser. The filter clears it,
	 * list_add_adres appends to it, and getCount, getItem and getView read it.
	 */
	static public List<Book> resultList;
	/**
	 * Form fields for getData_Url. When the map is non-empty they are written as a URL-encoded
	 * body.
	 */
	HashMap<String, String> postDataParams = new HashMap<String, String>();
	/**
	 * Reused by list_add_adres, first for the whole answer and then for its "result" part.
	 */
	static JSONObject jObj = null;
	/**
	 * Replaces the shared static list with a new empty one. Every instance, including ones created
	 * earlier, reads the same field, so all of them start over from empty.
	 */
	public BookAutoCompleteAdapter(Context context) {
		mContext = context;
		resultList = new ArrayList<Book>();
	}

	@Override
	public int getCount() {
		// Size of the shared static list, so it changes as soon as list_add_adres appends or the
		// filter's posted clear runs.
		return resultList.size();
	}
    @Override
	public tortetro.taxi_order.autocomplete.Book getItem(int position) {
        // Records the label in old_res as a side effect, so a later filter pass on exactly that
        // text sends no request.
        old_res = resultList.get(position).getLabel();
        return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. The icon, both texts, the colour and the typeface are
		// set below on every call, so nothing from the row's previous item remains.
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_dropdown_item_2line, parent, false);
		}
        // drawing a row is not picking it: getItem keeps the picked label
        tortetro.taxi_order.autocomplete.Book book = resultList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.order_write_icon);
        // Place, full-address and GPS-address rows get the house-and-road icon, and every other
        // kind gets the road icon.
        if ((book.getTip_label().equals("public_place")) || (book.getTip_label().equals("full_street") || (book.getTip_label().equals("gps_adres")))) {
            // The getDrawable overload that takes a Theme exists from API 21 (Lollipop), and older
            // versions use the one-argument form. Resources come from Tools.activ_, not mContext.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                image.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road, Tools.activ_.getApplicationContext().getTheme()));
            }else{
                image.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road));
            }
        }else{
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                image.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road, Tools.activ_.getApplicationContext().getTheme()));
            }else{
                image.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road));
            }
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(book.getLabel());
        // For street, full_street and gps_adres rows the second line holds only region and city,
        // with ", " after the region when it is non-empty. Region "R" and city "C" give "R, C",
        // and an empty region gives just "C".
        if ((book.getTip_label().equals("street")) || (book.getTip_label().equals("full_street")) || (book.getTip_label().equals("gps_adres"))) {
            String region_ = book.getRegion_label();
            String city_ = book.getCity_label();
            String street_ = book.getStreet_label();
            String dom_ = book.getDom_label();
            if (region_.toString().length() != 0) {region_ = region_ + ", ";}
            String adres = region_ + city_;
            ((TextView) convertView.findViewById(R.id.text2)).setText(adres);
        } else {
            // Place rows show their name in angle brackets, with the address below. Region and
            // city are followed by ", ", and the house is preceded by ", ", each only when
            // non-empty, while the street is inserted as is: "R", "C", "S", "5" give "R, C, S, 5".
            // Any other kind, such as "GPS" from gps_select items, shows the kind string itself as
            // the second line.
            if (book.getTip_label().equals("public_place")) {
                ((TextView) convertView.findViewById(R.id.text1)).setText("<"+book.getLabel()+">");
                String region_ = book.getRegion_label();
                String city_ = book.getCity_label();
                String street_ = book.getStreet_label();
                String dom_ = book.getDom_label();
                if (region_.toString().length() != 0) {region_ = region_ + ", ";}
                if (city_.toString().length() != 0) {city_ = city_ + ", ";}
                if (dom_.toString().length() != 0) {dom_ = ", " + dom_;}
                String adres = region_ + city_ + street_ + dom_;
                ((TextView) convertView.findViewById(R.id.text2)).setText(adres);
            }else {
                ((TextView) convertView.findViewById(R.id.text2)).setText(book.getTip_label());
                ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);
            }
        }
        ((TextView) convertView.findViewById(R.id.text2)).setTextColor(mContext.getResources().getColor(R.color.AccentBook));
        ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);
		return convertView;
	}

    /**
     * True when search occurs anywhere in wordToSearch, case-sensitive. An empty search always
     * matches.
     */
    boolean checkForWord(String wordToSearch, String search) {
        return wordToSearch.contains(search);
    }
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			// Runs on the Filter's worker thread, which is why the list clear is posted to the UI
			// thread instead of done here.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
                // Nothing is searched for null text or while Tools.setobject is true, and an empty
                // FilterResults then reaches publishResults.
                if ((constraint != null) && (Tools.setobject==false)){
                    // d is the first comma in the raw text and d_ the last index of the trimmed
                    // text. The lookup goes ahead when there is no comma, when the comma is the
                    // last trimmed character, or when it sits after index 2 with text following.
                    // "abcd,e" gives d=4, d_=5 and passes, while "ab,c" gives d=2, d_=3 and is
                    // dropped.
                    int d = constraint.toString().indexOf(",");
                    int d_ = constraint.toString().trim().length()-1;
                    boolean ff = true;
                    if ((d == d_) || (d == -1) || ((d_ > d) && (d > 2))){
                    } else {
                        ff = false;
                    }
                    // Skips the request when the text is exactly the last label taken through
                    // getItem.
                    if ((!constraint.toString().equals(old_res)) && (ff==true)) {
                        // the list that the dropdown reads is emptied on the screen's thread, before the answer fills it
                        Tools.activ_.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultList.clear();
                            }
                        });
                        // findBooks only sends the query, and the list it returns is not used
                        // here.
                        findBooks(mContext, constraint.toString());
                        // none yet, the answer comes later
                        filterResults.values = resultList;
                        filterResults.count = 0;
                    }
                }
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// performFiltering always leaves the count at 0, so this takes the invalidate
				// branch. A positive count would replace the shared list with the returned values
				// and refresh the dropdown.
				if (results != null && results.count > 0) {
					resultList = (List<Book>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Builds the query with empty region and city fields, _lon from Tools.y_search, _lat from
	 * Tools.x_search, and the typed text URL-encoded as street_part. It hands the query to
	 * RequestTask.sendGet_2 under the name get_ya_geoobjects_list. Any exception is printed and
	 * dropped, and the shared list is returned as it stands at that moment, not the answer.
	 */
	private List<Book> findBooks(Context context, String bookTitle) {

		try {
			String dataParams = "";
            dataParams = "region=&city_name=&city_id=&_lon="+ Tools.y_search +"&_lat="+Tools.x_search+ "&street_part=" + URLEncoder.encode(bookTitle, "utf8");
            RequestTask request_ = new RequestTask();
            request_.sendGet_2("get_ya_geoobjects_list?", dataParams, "get_ya_geoobjects_list", false, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultList;
	}
    /**
     * Hex MD5 of the string's bytes in the platform default charset. BigInteger drops leading
     * zeros, so the loop pads back to 32 digits: a digest whose first byte is 0x0a prints as 31
     * digits and gets one "0". Returns null when MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }
	/**
	 * Sends a GET to Tools.PLACES_API_BASE followed by param1 and data, with a 4000 ms connect
	 * timeout. The status code is only printed, and the body is read for any status, its lines
	 * joined without separators.
	 */
	public String getData(String param1, String data) throws IOException {
        String url_string = Tools.PLACES_API_BASE + param1 + data;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet request = new HttpGet(url_string);
        request.addHeader("User-Agent", USER_AGENT);
        // The signature covers only the query string data followed by Tools.md5_code, not the base
        // address or param1.
        request.addHeader("Signature", getMd5Hash(data+Tools.md5_code));
        HttpResponse response = client.execute(request);
        System.out.println("\nSending 'GET' request to URL : " + url_string);
        System.out.println("Response Code : " +
                response.getStatusLine().getStatusCode());
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
        StringBuffer result = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        client.getConnectionManager().shutdown();
        return result.toString();
	}

    /**
     * Uses the same address and headers as getData, but through HttpURLConnection with 15-second
     * connect and read timeouts. Lines are joined without separators, and the connection is
     * disconnected whether the call succeeds or fails.
     */
    public String getData_Url(String param1, String data) throws IOException {
        String string_ = "";
        URL url = null;
        String url_string = Tools.PLACES_API_BASE + param1 + data;
        HttpURLConnection conn = null;
        try {
            url = new URL(url_string);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("Signature", getMd5Hash(data+Tools.md5_code));
            conn.setDoInput(true);
            // a GET carries its parameters in the address: output, and a body, would turn it into a POST
            conn.setDoOutput(!postDataParams.isEmpty());
            conn.setRequestMethod("GET");

            if (conn.getDoOutput()) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
            }

            // Any status other than 200 becomes an HttpException whose message is the code, such
            // as "404", and the catch below wraps it.
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new HttpException(""+responseCode);
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                string_ += line;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // a failed request reaches the caller as the IOException declared, not as an empty answer
            throw new IOException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
		return string_;
	}
    /**
     * Joins the pairs as key=value separated by "&", with both sides URL-encoded as UTF-8. The
     * order follows HashMap iteration, and an empty map gives "".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
    /**
     * Swaps in a new empty list instead of clearing the old one, so a list object handed out
     * earlier keeps its entries. jsonStr is not read.
     */
    public static void list_add_adres2(String jsonStr){
        resultList = new ArrayList<Book>(1);
    }
	/**
	 * Appends to the shared list without clearing it first; emptying it is left to the filter's
	 * UI-thread clear. Entries are made only when "info" is "OK". "result" is read as a string and
	 * parsed again, and each item of its "geobjects" array becomes a Book chosen by its "type". A
	 * JSONException ends the loop, keeps the entries already added, and the list is still
	 * returned.
	 */
	public static List<Book> list_add_adres(String jsonStr) {
        try {
            jObj = new JSONObject(jsonStr);
            if (jObj.getString("info").equals("OK")) {
                jObj = new JSONObject(jObj.getString("result"));
                JSONArray dataJsonArr = jObj.getJSONArray("geobjects");
                for (int i = 0; i < dataJsonArr.length(); i++) {
                    // gps_adres items with a non-empty label keep street, house and coordinates,
                    // with Book type 1.
                    if (dataJsonArr.getJSONObject(i).getString("type").equals("gps_adres")){
                        if (dataJsonArr.getJSONObject(i).getString("label").length() > 0) {
                            String n_0 = dataJsonArr.getJSONObject(i).getString("label");
                            String n_1 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("street");
                            String n_2 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("house");
                            String lat_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                            String lan_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                            String n_4 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("city");
                            String n_5 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("region");
                            resultList.add(new Book(1, n_0, "gps_adres", n_1, n_2, lat_, lan_, n_4, n_5));
                        }
                    }else {
                        // full_street items with a non-empty label keep street and house but get
                        // empty coordinates.
                        if (dataJsonArr.getJSONObject(i).getString("type").equals("full_street")) {
                            if (dataJsonArr.getJSONObject(i).getString("label").length() > 0) {
                                String n_0 = dataJsonArr.getJSONObject(i).getString("label");
                                String n_1 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("street");
                                String n_2 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("house");
                                String lat_ = "";
                                String lan_ = "";
                                String n_4 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("city");
                                String n_5 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("region");
                                resultList.add(new Book(1, n_0, "full_street", n_1, n_2, lat_, lan_, n_4, n_5));
                            }
                        } else {
                            // street items get Book type 0 and keep neither house nor coordinates.
                            if (dataJsonArr.getJSONObject(i).getString("type").equals("street")) {
                                if (dataJsonArr.getJSONObject(i).getString("label").length() > 0) {
                                    String n_0 = dataJsonArr.getJSONObject(i).getString("label");
                                    String n_1 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("street");
                                    String n_2 = "";
                                    String lat_ = "";
                                    String lan_ = "";
                                    String n_4 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("city");
                                    String n_5 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("region");
                                    resultList.add(new Book(0, n_0, "street", n_1, n_2, lat_, lan_, n_4, n_5));
                                }
                            }else{
                                // gps_select items take their label from address.housing, with no
                                // check that it is non-empty. Their kind becomes "GPS", which
                                // getView prints as the second line.
                                if (dataJsonArr.getJSONObject(i).getString("type").equals("gps_select")) {
                                    String n_0 = "" + dataJsonArr.getJSONObject(i).optJSONObject("address").getString("housing");
                                    String n_1 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("street");
                                    String n_2 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("house");
                                    String lat_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                                    String lan_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                                    String n_4 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("city");
                                    String n_5 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("region");
                                    resultList.add(new Book(1, n_0, "GPS", n_1, n_2, lat_, lan_, n_4, n_5));
                                } else {
                                    // For any other type, the coordinates default to "0". A
                                    // missing or unreadable value is logged and keeps that
                                    // default, because those catches take every exception. The
                                    // item is added only when its type is "public_place", and all
                                    // other types are dropped.
                                    String n_0 = dataJsonArr.getJSONObject(i).getString("label");
                                    String n_1 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("street");
                                    String n_2 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("house");
                                    String lat_ = "0";
                                    String lan_ = "0";
                                    try {
                                        lat_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                                    } catch (Exception ex) {
                                        Log.e("JSON Parser", "Error parsing data " + ex.toString());
                                    }
                                    try {
                                        lan_ = dataJsonArr.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                                    } catch (Exception ex) {
                                        Log.e("JSON Parser", "Error parsing data " + ex.toString());
                                    }
                                    String n_4 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("city");
                                    String n_5 = dataJsonArr.getJSONObject(i).optJSONObject("address").getString("region");
                                    if (dataJsonArr.getJSONObject(i).getString("type").equals("public_place")) {
                                        resultList.add(new Book(1, n_0, "public_place", n_1, n_2, lat_, lan_, n_4, n_5));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        if (resultList.size() > 0){
            return resultList;
        }else{
            return resultList;
        }
    }
}
