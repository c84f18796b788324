/*
 * Supplies address suggestions to an Android autocomplete dropdown from a geocoding service. As
 * the user types, the filter uses the comma position to decide whether to search. findBooks then
 * sends the typed text and the current search point through RequestTask. The static list_add_adres
 * parses an answer and appends rows to the static resultList, which getCount, getItem and getView
 * read. Because the list and the last picked label are static, every adapter instance shares them,
 * and each new adapter empties the list. getData and getData_Url are two direct ways to send a
 * signed GET to the same base address and return the body as text.
 */
package tortetro.taxi_order.autocomplete_dadata;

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

import tortetro.taxi_order.R;
import tortetro.taxi_order.RequestTask;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.autocomplete.Book;



public class BookAutoCompleteAdapter extends BaseAdapter implements Filterable {



    public static final String USER_AGENT = "Mozilla/5.0";
    /**
     * Static, so the parser can fill it without an adapter reference; the constructor replaces it
     * with a new empty list.
     */
    public static List<Book> resultList;
    /**
     * Label of the row last fetched through getItem; performFiltering skips a search when the
     * typed text equals it.
     */
    public static String old_res;
    private final Context mContext;
    /**
     * Form fields for getData_Url; while the map is empty, that method sends no request body.
     */
    HashMap<String, String> postDataParams = new HashMap<>();
    public BookAutoCompleteAdapter(Context context) {
        mContext = context;
        resultList = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return resultList.size();
    }
    @Override
    public Book getItem(int position) {
        // Side effect: every call stores this row's label in old_res, which performFiltering
        // compares against the typed text.
        old_res = resultList.get(position).getLabel();
        return resultList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different row once the list changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each call below must set every view attribute it changes for any
        // kind of row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
        }
        // drawing a row is not picking it: getItem keeps the picked label
        Book books = resultList.get(position);
        ImageView imageBook = (ImageView) convertView.findViewById(R.id.order_write_icon);
        // Point-like kinds (public_place, full_street, gps_adres) get the home_road icon and all
        // other kinds get line_road. The theme-taking getDrawable exists from API 21 (Lollipop),
        // so older devices use the one-argument form. Resources come from Tools.activ_, which must
        // be non-null before rows are drawn.
        if ( books.getTip_label().equals("public_place") || books.getTip_label().equals("full_street") || books.getTip_label().equals("gps_adres")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageBook.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road, Tools.activ_.getApplicationContext().getTheme()));
            } else {
                imageBook.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.home_road));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageBook.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road, Tools.activ_.getApplicationContext().getTheme()));
            } else {
                imageBook.setImageDrawable(Tools.activ_.getResources().getDrawable(R.drawable.line_road));
            }
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(books.getLabel());
        // street, full_street and gps_adres rows show "region, city" below the label. With region
        // "R" and city "C" the subline is "R, C"; with an empty city it is "R, "; with an empty
        // region it is just "C".
        if (books.getTip_label().equals("street") || books.getTip_label().equals("full_street") || books.getTip_label().equals("gps_adres")) {
            String str_region = books.getRegion_label();
            String str_city  = books.getCity_label();
            String str_street = books.getStreet_label();
            String str_dom = books.getDom_label();
            String sublabel = "";
            if (str_region.toString().length()!= 0) {
                sublabel = sublabel + str_region + ", ";
            }
            if (str_city.toString().length() != 0) {
                sublabel = sublabel + str_city;
            }


            ((TextView) convertView.findViewById(R.id.text2)).setText(sublabel);
        } else if (books.getTip_label().equals("public_place")) {
            ((TextView) convertView.findViewById(R.id.text1)).setText("<" + books.getLabel() + ">");
            // public_place rows wrap the label in angle brackets and show region, city, street and
            // house: "R", "C", "S", "5" give "R, C, S, 5". The street is appended even when it is
            // empty.
            String str_region = books.getRegion_label();
            String str_city  = books.getCity_label();
            String str_street = books.getStreet_label();
            String str_dom = books.getDom_label();
            String sublabel = "";
            if (str_region.toString().length()!= 0) {
                sublabel = sublabel + str_region + ", ";
            }
            if (str_city.toString().length() != 0) {
                sublabel = sublabel + str_city + ", ";
            }
            sublabel = sublabel + str_street;
            if (str_dom.toString().length() != 0) {
                sublabel = sublabel + ", " + str_dom;
            }
            ((TextView) convertView.findViewById(R.id.text2)).setText(sublabel);
        } else {
            ((TextView) convertView.findViewById(R.id.text2)).setText(books.getTip_label());
            ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);
        }
        ((TextView) convertView.findViewById(R.id.text2)).setTextColor(mContext.getResources().getColor(R.color.AccentBook));
        ((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);
        return convertView;
    }

    /**
     * Plain substring test: true when wordToCompare occurs anywhere in paragraph, even inside a
     * longer word, and true for an empty wordToCompare.
     */
    boolean checkForWord(String paragraph, String wordToCompare) {
        if(paragraph.contains(wordToCompare)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Filter getFilter() {
        // Created anew on each getFilter call; the filter works on the adapter's shared static
        // fields, not on a copy of its own.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // performFiltering runs on the Filter's worker thread. Nothing is searched while
                // Tools.setobject is true or the constraint is null, and the empty FilterResults
                // then has count 0.
                if (constraint != null && Tools.setobject == false) {
                    // a is the index of the first comma in the raw text, and b is the last index
                    // of the trimmed text. "Lenina" gives a = -1 and searches. "Lenina," gives a =
                    // b = 6 and searches. "Lenina, 5" gives a = 6, b = 8 and searches. "Ab, c"
                    // gives a = 2, b = 4 and is skipped because the comma is not past index 2.
                    int a = constraint.toString().indexOf(",");
                    int b = constraint.toString().trim().length() - 1;
                    // Search only for suitable comma positions and not for the label just picked from the list
                    if ((a == b || a == -1 || (b > a && a > 2)) && (!constraint.toString().equals(old_res))) {
                        // the list that the dropdown reads is emptied on the screen's thread, before the answer fills it
                        Tools.activ_.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The clear is posted rather than run at once, so it may happen
                                // after findBooks has already returned.
                                resultList.clear();
                            }
                        });
                        // findBooks only sends the request and hands back the shared list itself,
                        // so this assignment keeps the same list object.
                        resultList = findBooks(mContext, constraint.toString());
                        // none yet, the answer comes later
                        filterResults.values = resultList;
                        filterResults.count = 0;
                    }
                }
                    return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a positive count swaps in the filter's list and refreshes the dropdown;
                // with the count of 0 set above, the adapter is marked invalid instead.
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
     * Builds the query from the search point, taking longitude from Tools.y_search and latitude
     * from Tools.x_search. The typed text is URL-encoded as UTF-8, so "Lenina 5" becomes
     * street_part=Lenina+5, while region and city go empty. Any exception is printed and dropped.
     * Either way the current shared list is returned without waiting for the answer.
     */
    private List<Book> findBooks(Context context, String input) {
        try {
            String _lon_p=""+Tools.y_search;
            String _lat_p=""+Tools.x_search;
            String query = "region=&city_name=&city_id=&_lon="+_lon_p+"&_lat="+_lat_p+"&street_part=" + URLEncoder.encode(input, "utf8");

            RequestTask rt = new RequestTask();
            rt.sendGet_2("get_ya_geoobjects_list?", query, "get_ya_geoobjects_list", false, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Returns the MD5 of input's bytes, in the platform default charset, as 32 lower-case hex
     * digits, or null when MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 reads the digest as a non-negative number, so no minus sign appears.
            // toString(16) drops leading zero digits, which the loop restores: a digest starting
            // with byte 0x0a converts to 31 digits and gets one '0' in front.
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
     * Sends a GET to Tools.PLACES_API_BASE + baseUrl + data, joined with no separator, so baseUrl
     * carries its own '?' as in "get_ya_geoobjects_list?". The Signature header is the MD5 of data
     * plus Tools.md5_code, so it covers the query string but not the path.
     */
    public String getData(String baseUrl, String data) throws IOException {
        String url = Tools.PLACES_API_BASE + baseUrl + data;

        BasicHttpParams timeoutParams = new BasicHttpParams();
        // Connecting to the host is limited to 4000 ms.
        HttpConnectionParams.setConnectionTimeout(timeoutParams, 4000);
        HttpClient client = new DefaultHttpClient(timeoutParams);
        HttpGet request = new HttpGet(url);
        request.addHeader("User-Agent", USER_AGENT);
        String signature = getMd5Hash(data+Tools.md5_code);
        request.addHeader("Signature", signature);

        HttpResponse response = client.execute(request);
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " +
                response.getStatusLine().getStatusCode());
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
        StringBuffer result = new StringBuffer();
        String line = "";
        // Lines are joined without their line breaks, and a body is returned as text whatever the
        // status code.
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        // Shutting down the connection manager releases this call's connections; each call builds
        // a new client.
        client.getConnectionManager().shutdown();
        return result.toString();
    }

    /**
     * Same address and signature as getData, but through HttpURLConnection with 15-second connect
     * and read timeouts. A non-200 status becomes an HttpException, which the catch below wraps.
     */
    public String getData_Url(String baseUrl, String data) throws IOException {
        String json = "";
        String url = Tools.PLACES_API_BASE + baseUrl + data;
        URL url2;
        HttpURLConnection con = null;
        try {
            url2= new URL(url);
            con=(HttpURLConnection) url2.openConnection();
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestProperty("User-Agent", USER_AGENT);
            String signature = getMd5Hash(data+Tools.md5_code);
            con.setRequestProperty("Signature", signature);
            con.setDoInput(true);
            // a GET carries its parameters in the address: output, and a body, would turn it into a POST
            con.setDoOutput(!postDataParams.isEmpty());
            con.setRequestMethod("GET");

            if (con.getDoOutput()) {
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Sends postDataParams as a form-encoded body in UTF-8.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
            }
            int responseCode=con.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpException(responseCode+"");
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line="";
            while((line=br.readLine()) != null ) {
                // Lines are concatenated without line breaks.
                json+=line;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            // a failed request reaches the caller as the IOException declared, not as an empty answer
            throw new IOException(e);
        } finally {
            // Disconnect runs on success and on failure alike, after the body has been read.
            if (con != null) con.disconnect();
        }
        return json;
    }
    /**
     * Joins entries as key=value pairs separated by '&', each part URL-encoded in UTF-8: {a="1 2",
     * b="x"} gives "a=1+2&b=x", in HashMap iteration order. An empty map yields "".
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
    /**
     * Ignores json and replaces the shared list with a new empty one.
     */
    public static void list_add_adres2 (String json) {
        resultList = new ArrayList<Book>(1);
    }
    /**
     * Parser scratch shared by all calls: during list_add_adres it holds the outer response first,
     * then the inner result.
     */
    static JSONObject jObj;

    /**
     * Appends suggestions to the shared resultList without clearing it first, and returns that
     * list. Nothing is added unless info equals "OK". The result field's text is parsed again and
     * its geobjects array is walked in order.
     */
    public static List<Book> list_add_adres (String json) {
        try {
            jObj = new JSONObject(json);
            if (jObj.getString("info").equals("OK")) {
                jObj = new JSONObject(jObj.getString("result"));
                JSONArray geobjects = jObj.getJSONArray("geobjects");

                for (int i = 0; i < geobjects.length(); i++) {
                    // gps_adres, full_street and street entries are added only with a non-empty
                    // label. street rows get type 0 and no house or coordinates, full_street rows
                    // get no coordinates, and gps_adres rows get every field.
                    String type = geobjects.getJSONObject(i).getString("type");
                    if (type.equals("gps_adres")) {
                        if (geobjects.getJSONObject(i).getString("label").length() > 0) {
                            resultList.add(new Book(1, geobjects.getJSONObject(i).getString("label"), "gps_adres",
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("house"),
                                    geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"),
                                    geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                        }
                    } else if (type.equals("full_street")) {
                        if (geobjects.getJSONObject(i).getString("label").length() > 0) {
                            resultList.add(new Book(1, geobjects.getJSONObject(i).getString("label"), "full_street",
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("house"),
                                    "",
                                    "",
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                        }
                    } else if (type.equals("street")) {
                        if (geobjects.getJSONObject(i).getString("label").length() > 0) {
                            resultList.add(new Book(0, geobjects.getJSONObject(i).getString("label"), "street",
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                    "",
                                    "",
                                    "",
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                    geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                        }
                    } else if (type.equals("gps_select")) {
                        // gps_select entries are added without a label check; their shown label is
                        // the address's housing value and their kind is "GPS".
                        resultList.add(new Book(1,
                                "" + geobjects.getJSONObject(i).optJSONObject("address").getString("housing"),
                                "GPS",
                                geobjects.getJSONObject(i).optJSONObject("address").getString("street"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("house"),
                                geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"),
                                geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("city"),
                                geobjects.getJSONObject(i).optJSONObject("address").getString("region")));
                    } else {
                        // Any other kind reads its label and address here, but only public_place
                        // is added. A missing latitude or longitude falls back to "0" and the
                        // error is logged.
                        String address= geobjects.getJSONObject(i).getString("label");
                        String street= geobjects.getJSONObject(i).optJSONObject("address").getString("street");
                        String dom= geobjects.getJSONObject(i).optJSONObject("address").getString("house");
                        String lat_obj = "0";
                        try {
                            lat_obj = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                        } catch (Exception e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }

                        String lon_obj = "0";
                        try {
                            lon_obj = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                        } catch (Exception e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }

                        String city_p = geobjects.getJSONObject(i).getString("label");

                        String street_p = geobjects.getJSONObject(i).optJSONObject("address").getString("street");
                        String dom_p =  geobjects.getJSONObject(i).optJSONObject("address").getString("house");

                        String city_point_p = geobjects.getJSONObject(i).optJSONObject("address").getString("city");
                        String region = geobjects.getJSONObject(i).optJSONObject("address").getString("region");

                        if (type.equals("public_place")) {
                            resultList.add(new Book(1, city_p, type, street_p, dom_p, lat_obj, lon_obj, city_point_p, region));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing early, and rows appended before it stay in the list.
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return resultList;
    }
}
