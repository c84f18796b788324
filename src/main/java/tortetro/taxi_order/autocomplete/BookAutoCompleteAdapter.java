/*
 * Keeps a shared static list of address suggestions and shows it in an autocomplete dropdown, one
 * Book per row with an icon and two lines of text. The filter runs on the worker thread: when the
 * typed text passes a comma-position check, it clears the list on the screen's thread and hands
 * the text to ServerUtils.query. The filter itself reports no items. The public static list_add_*
 * methods append suggestions to the same list, from a JSON answer or from a Book_dadata list.
 * getData and getData_Url send signed GET requests and return the raw body.
 */
package tortetro.taxi_order.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.autocomplete_dadata.Book_dadata;
import tortetro.taxi_order.utils.ServerUtils;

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
    public static final String USER_AGENT = "Mozilla/5.0";
    private final Context mContext;
    /**
     * Static, so it is shared by every adapter and by the static list_add_* methods; each new
     * adapter replaces it with a fresh empty list.
     */
    public static List<Book> resultList;
    /**
     * Form parameters that getData_Url writes as a request body; while the map is empty, no body
     * is sent.
     */
    HashMap<String, String> postDataParams = new HashMap<String,String>();
    /**
     * Each new filter constraint is compared with this text, and an exact match skips the search.
     */
    public static String old_res = null;


    /**
     * Reused by list_add_adres, which first holds the whole answer here and then the inner
     * "result" object.
     */
    static JSONObject jObj = null;


    /**
     * Resetting the static list here means suggestions added before this adapter was built are
     * dropped.
     */
    public BookAutoCompleteAdapter(Context context) {
        mContext = context;
        resultList = new ArrayList<Book>();
    }

    /**
     * Reads the static list, so the count changes whenever the list_add_* methods append to it.
     */
    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Book getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one row: the icon depends on the Book's type label, and the second line is built from
     * region, city, street and house according to that type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list has none to reuse.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
        }

        Book book = getItem(position);

        ImageView icon = (ImageView)convertView.findViewById(R.id.order_write_icon);
        //получаем id изображения и заменяем

        if (book.getTip_label().equals("public_place")||book.getTip_label().equals("full_street")||book.getTip_label().equals("gps_adres")){
            // From API 21 the drawable is looked up with the application theme; older versions use
            // the theme-less overload.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                icon.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road, Tools.activ_.getApplicationContext().getTheme()));
            } else {
                icon.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road));
            }
        }
        else
        {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                icon.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road, Tools.activ_.getApplicationContext().getTheme()));
            } else {
                icon.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road));
            }
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(book.getLabel());
        // For these types the second line is "region, city", falling back to the street when both
        // are empty. For example, region "R" and city "C" give "R, C".
        if (book.getTip_label().equals("street")||book.getTip_label().equals("full_street")||book.getTip_label().equals("gps_adres")){
            String str_region= book.getRegion_label();
            String str_city= book.getCity_label();
            String str_street= book.getStreet_label();
            String str_dom= book.getDom_label();
            // The comma is added only after a non-empty region, so region "" and city "C" give
            // just "C".
            if (str_region.length() != 0)
            {str_region = str_region + ", ";}

            String adres_ = str_region + str_city;
            //собираем компоненты


            if (adres_.equals("")){adres_=str_street;}
            //проверяем что собрано
            ((TextView) convertView.findViewById(R.id.text2)).setText(adres_);

        }

        else if (book.getTip_label().equals("public_place")){
            ((TextView) convertView.findViewById(R.id.text1)).setText("<" + book.getLabel() + ">");

            // Public places show their name in angle brackets, with the full address on the second
            // line. A null city is treated as empty, but region and house must be non-null.
            String str_region= book.getRegion_label();
            String str_city= book.getCity_label();
            String str_street= book.getStreet_label();
            String str_dom= book.getDom_label();
            if (str_region.length() != 0)
            {str_region = str_region + ", ";}
            //проверяем не пустое ли поле
            if (str_city != null) {
                if (str_city.length() != 0) {
                    str_city = str_city + ", ";
                }
            }
            else
            {str_city="";}


            // The house number is joined with a leading comma. For example, region "", city "C",
            // street "S" and house "5" give "C, S, 5".
            if (str_dom.length() != 0)
            {str_dom= ", "+str_dom;}
            //третье значение

            String adres_ = str_region + str_city+str_street+str_dom;
            //собираем компоненты


            ((TextView) convertView.findViewById(R.id.text2)).setText(adres_);
        }
        else
        {

            ((TextView) convertView.findViewById(R.id.text2)).setText(book.getTip_label());
            ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);

        }
        ((TextView) convertView.findViewById(R.id.text2)).setTextColor(mContext.getResources().getColor(R.color.AccentBook));
        ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);

        return convertView;
    }

    /**
     * Case-sensitive substring test, so "Main" does not match "main".
     */
    boolean checkForWord(String word, String theQuery){

        return (word.contains(theQuery));

    }


    /**
     * A new Filter is built on each call; it holds no state of its own and works only through the
     * static fields.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                int flagval=0;
                int point=0;
                int nu=0;

                // While Tools.setobject is true, or the constraint is null, nothing is searched
                // and the empty FilterResults is returned.
                if (constraint != null && Tools.setobject==false) {
                    point=constraint.toString().indexOf(",");
                    nu=constraint.toString().trim().length()-1;

                    // point is the first comma in the raw text, and nu is the last index of the
                    // trimmed text. "Main St" (no comma), "abc," (3 == 3) and "Main St, 5" (7 < 9,
                    // and 7 > 2) are searched, but "ab,c" (comma at 2, not last) is not.
                    if (point==nu||point==-1||(nu>point&&point>2)){
                        // the text of the item just chosen is not searched again
                        if (constraint.toString().equals(old_res)) {flagval =1;}


                        //удаляем список
                        if (flagval == 0) {
                            // the list that the dropdown reads is emptied on the screen's thread, before the answer fills it
                            Tools.activ_.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultList.clear();
                                }
                            });
                            // Retrieve the autocomplete results.
                            findBooks(mContext, constraint.toString());

                            // Assign the data to the FilterResults: none yet, the answer comes later
                            filterResults.values = resultList;
                            // A count of 0 makes publishResults invalidate the dropdown instead of
                            // replacing the list.
                            filterResults.count = 0;
                        }
                    }
                }
                return filterResults;
            }

            // A count above 0 would swap in the returned list. With the counts set in
            // performFiltering, this goes to notifyDataSetInvalidated, and the rows come from what
            // the list_add_* methods have appended.
            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (List<Book>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    /**
     * Starts an address query for the given text and returns the current result list.
     */
    private List<Book> findBooks(Context context, String bookTitle) {

        // Coordinates go in as _lon from Tools.y_search and _lat from Tools.x_search, with the
        // typed text URL-encoded as street_part.
        String request = "";
        try {
            // Encode URL

            request = "region=&city_name=&city_id=&_lon="+Tools.y_search+"&_lat="+Tools.x_search+"&street_part="+URLEncoder.encode(bookTitle, "utf8");


            // The raw typed text, not the encoded request, is handed to ServerUtils.query together
            // with the listeners held by Activity_AutoComplect.
            ServerUtils.query(bookTitle, Activity_AutoComplect.listeners);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the list as it stands right now, which is usually still empty because it was
        // just cleared. Any exception above is printed and swallowed.
        return resultList;
    }





    /**
     * Returns the MD5 of the input's bytes in the platform default charset as 32 lowercase hex
     * digits, or null if MD5 is not available.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 reads the digest as a non-negative number, so the hex form never starts
            // with a minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            // toString drops leading zeros: a digest starting with byte 0x0a gives 31 digits, and
            // the loop below prepends one "0".
            String md5 = number.toString(16);
            while (md5.length() < 32) md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }




    /**
     * Uses the Apache HttpClient. The URL is the base plus both parts, but only the request part
     * goes into the signature.
     */
    public String getData(String get, String request) throws IOException {
        String url = Tools.PLACES_API_BASE+get+request;

        BasicHttpParams httpParams = new BasicHttpParams();
        // Only the connect timeout of 4 seconds is set here; no read timeout is given.
        HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet httpGet;

        httpGet = new HttpGet(url);
        httpGet.addHeader("User-Agent", USER_AGENT);
        // The Signature header is the MD5 of the request string followed by Tools.md5_code.
        String md5_pass=getMd5Hash(request+Tools.md5_code);
        httpGet.addHeader("Signature",md5_pass);

        // The status code is only printed; the body is read whatever the code is, and a failed
        // execute throws IOException to the caller.
        HttpResponse response = client.execute(httpGet);
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " +
                response.getStatusLine().getStatusCode());
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
        StringBuffer result = new StringBuffer();
        String line = "";
        // readLine strips line breaks, so a multi-line body comes back joined into one line.
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        // Shutting down the connection manager frees this one-off client, which is not reused
        // between calls.
        client.getConnectionManager().shutdown();
        return result.toString();
    }






    /**
     * Does the same signed GET as getData with HttpURLConnection, using 15-second timeouts. Any
     * status other than 200 becomes an IOException.
     */
    public String getData_Url(String get,String request) throws IOException {

        // JSON string

        String json = "";

        // The URL and the signature are built the same way as in getData: base plus get plus
        // request, with only the request part signed.
        String url = Tools.PLACES_API_BASE+get+request;

        HttpURLConnection conn = null;
        try {

            URL url_ = new URL(url);
            conn = (HttpURLConnection) url_.openConnection();

            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            String md5_pass=getMd5Hash(request+Tools.md5_code);
            conn.setRequestProperty("Signature",md5_pass);

            conn.setDoInput(true);
            // a GET carries its parameters in the address: output, and a body, would turn it into a POST
            conn.setDoOutput(!postDataParams.isEmpty());

            // The method is set after the output flag, and the body, if any, is written before
            // getResponseCode sends the request.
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

            int responseCode = conn.getResponseCode();

            // This if controls only the throw; the braced block below is a plain block that runs
            // when the code is 200.
            if (responseCode != HttpURLConnection.HTTP_OK)
             throw new HttpException(responseCode+"");
            {
                // Lines are joined without their breaks, as in getData.
                String line="";
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null) {
                    json+=line;
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a failed request reaches the caller as the IOException declared, not as an empty answer
            throw new IOException(e);
        } finally {
            // Disconnects on success and on failure, after the body has been read or the exception
            // wrapped.
            if (conn != null) conn.disconnect();
        }
        return json;
    }
    /**
     * Joins the entries as key=value pairs separated by "&", both sides URL-encoded. For example,
     * {a: "b c"} gives "a=b+c". The pair order follows the HashMap's iteration order, and an empty
     * map gives "".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }


    //здесь адреса крафтим
    public static void list_add_adres2(String json){

    // Replaces the shared list with a new empty one; the json argument is not read. Any
    // FilterResults still holding the old list keep the old reference.
    resultList = new ArrayList<Book>(1);

}

    /**
     * Appends to the shared list without clearing it. Each Book gets the label, type label,
     * street, house, lat, lon, city and region in that order.
     */
    public static void list_add_adres_book(List<Book_dadata> booksDadata){
        for (int i = 0; i < booksDadata.size(); i++) {
            // Tip 3 becomes a "public_place" entry with first argument 3. Tip 1 also becomes
            // "public_place", but with 1, so the two differ only in that number.
            if (booksDadata.get(i).getTip() == 3)
            {resultList.add(new Book(3,booksDadata.get(i).getLabel(),"public_place",booksDadata.get(i).getStreet_label(),booksDadata.get(i).getDom_label(),booksDadata.get(i).getObj_lat(),booksDadata.get(i).getObj_lon(),booksDadata.get(i).getCity_label(),booksDadata.get(i).getRegion_label()));}

            if (booksDadata.get(i).getTip() == 2)
            {resultList.add(new Book(1,booksDadata.get(i).getLabel(),"full_street",booksDadata.get(i).getStreet_label(),booksDadata.get(i).getDom_label(),booksDadata.get(i).getObj_lat(),booksDadata.get(i).getObj_lon(),booksDadata.get(i).getCity_label(),booksDadata.get(i).getRegion_label()));}

            if (booksDadata.get(i).getTip() == 1)
            {resultList.add(new Book(1,booksDadata.get(i).getLabel(),"public_place",booksDadata.get(i).getStreet_label(),booksDadata.get(i).getDom_label(),booksDadata.get(i).getObj_lat(),booksDadata.get(i).getObj_lon(),booksDadata.get(i).getCity_label(),booksDadata.get(i).getRegion_label()));}

            // Tip 0 becomes "street" and tip 2 becomes "full_street". Any other tip value adds
            // nothing.
            if (booksDadata.get(i).getTip() == 0)
            {resultList.add(new Book(1,booksDadata.get(i).getLabel(),"street",booksDadata.get(i).getStreet_label(),booksDadata.get(i).getDom_label(),booksDadata.get(i).getObj_lat(),booksDadata.get(i).getObj_lon(),booksDadata.get(i).getCity_label(),booksDadata.get(i).getRegion_label()));}

        }

    }










/**
 * Parses an answer of the form {"info":"OK","result":{"geobjects":[...]}} and appends one Book per
 * usable object, leaving earlier entries in place.
 */
public static void list_add_adres(String json) {
    try {

        jObj = new JSONObject(json);

        // Any other info value adds nothing and logs nothing.
        if (jObj.getString("info").equals("OK")) {

            // The result value is read as a string and parsed a second time into its own object.
            jObj = new JSONObject(jObj.getString("result"));

            JSONArray geobjects = jObj.getJSONArray("geobjects");

            // The type of each object chooses which address fields are read and which type label
            // the Book gets.
            for (int i = 0; i < geobjects.length(); i++) {

                String type = geobjects.getJSONObject(i).getString("type");
                // Address results carry coordinates from address.location; an empty label skips
                // the object.
                if (type.equals("gps_adres")) {
                    if (geobjects.getJSONObject(i).getString("label").length() > 0) {

                        resultList.add(new Book(1,geobjects.getJSONObject(i).getString("label"),"gps_adres",geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("house"),geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"),geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"),geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("region")));



                    }
                }

                else if (type.equals("full_street"))
                {
                    // Full streets carry a house but no coordinates, which are passed as empty
                    // strings.
                    if (geobjects.getJSONObject(i).getString("label").length() > 0) {
                        resultList.add(new Book(1,geobjects.getJSONObject(i).getString("label"),type,geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("house"),"","",geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                    }
                }
                    //street
                else if (type.equals("street"))
                {
                    // Streets are stored with first argument 0 and no house or coordinates.
                    if (geobjects.getJSONObject(i).getString("label").length() > 0) {
                        resultList.add(new Book(0,geobjects.getJSONObject(i).getString("label"),type,geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                "","","",geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                    }
                }
                else if (type.equals("gps_select"))
                {

                    // The name comes from address.housing, not from label, and the type label
                    // becomes "GPS". Here no empty-label check is made.
                    resultList.add(new Book(1,geobjects.getJSONObject(i).optJSONObject("address").getString("housing"),"GPS",geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                            geobjects.getJSONObject(i).optJSONObject("address").getString("house"),geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"),geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"),geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                            geobjects.getJSONObject(i).optJSONObject("address").getString("region")));

                }
                else

                {
                    String latitude_ = "";
                    String longitude_ = "";
                    String label_ = "";
                    String street_label = "";
                    String dom_label = "";
                    String city_label = "";
                    String region_label = "";
                    // A missing location makes optJSONObject return null, so the catch takes any
                    // exception and puts "0" in place of the coordinate.
                    try {
                        latitude_ = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                    } catch (Exception e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        latitude_ = "0";
                    }

                    try {
                        longitude_ = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                    } catch (Exception e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        longitude_ = "0";
                    }

                    // These reads have no fallback: a missing key throws JSONException and ends
                    // the whole parse at the outer catch.
                    label_ = geobjects.getJSONObject(i).getString("label");
                    street_label = geobjects.getJSONObject(i).optJSONObject("address").getString("street");
                    dom_label = geobjects.getJSONObject(i).optJSONObject("address").getString("house");
                    city_label = geobjects.getJSONObject(i).optJSONObject("address").getString("city");
                    region_label = geobjects.getJSONObject(i).optJSONObject("address").getString("region");

                    // Of all the remaining types, only "public_place" is added; the fields read
                    // for any other type are dropped.
                    if (type.equals("public_place")) {
                        resultList.add(new Book(1, label_, type, street_label,
                                dom_label, latitude_, longitude_, city_label, region_label));
                    }
                }

            }


        }
    }
    catch (JSONException e) {
        // Only JSONException is caught, so Books appended before the bad object stay in the list.
        // A missing address object instead throws a NullPointerException, which reaches the
        // caller.
        Log.e("JSON Parser", "Error parsing data " + e.toString());
    }

}



}
