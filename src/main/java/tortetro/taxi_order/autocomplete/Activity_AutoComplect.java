/*
 * Runs a titleless, transparent dialog pinned to the top of the window, where the user types an
 * address into an autocomplete field. Rows reach the shared static adapter in two ways: as a
 * String through the Message_get_http handler, or as a Book_dadata list through
 * onSuggestionsReady. In both cases the drop-down opens when there is at least one row. Picking a
 * row stores city, street and house in the Tools from_ or to_ fields, chosen by
 * Tools.tip_search_adres, and either opens a house-entry dialog or asks the server for coordinates
 * through RequestTask.sendGet_2. Widgets live in static fields set in onCreateView, so the static
 * helpers work only between onCreateView and onDestroyView.
 */
package tortetro.taxi_order.autocomplete;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import tortetro.taxi_order.R;
import tortetro.taxi_order.RequestTask;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.autocomplete_dadata.Book_dadata;
import tortetro.taxi_order.interfaces.OnSuggestionsListener;
import tortetro.taxi_order.order_activity;
import tortetro.taxi_order.search_palace.Activity_palace;

/**
 * Widgets, inflater and context are kept in static fields so that the static handlers and helpers
 * below can reach the view that was created most recently.
 */
public class Activity_AutoComplect extends DialogFragment implements OnSuggestionsListener {

    private static AutoCompleteTextView bookTitle ;
    /**
     * A new adapter is built in every onCreateView, and the item click, both handlers and
     * onSuggestionsReady all read this same field.
     */
    public static BookAutoCompleteAdapter adapter ;
    public static List<tortetro.taxi_order.autocomplete.Book> BookresultList = new ArrayList<tortetro.taxi_order.autocomplete.Book>();
    private static final String TAG = "MainActivity";
    public static View v;
    public static LayoutInflater inflater_;
    public static Context Con_;
    /**
     * Set to this in onCreateView and compared in onDestroyView, so only the latest instance to
     * create its view clears the shared statics.
     */
    public static OnSuggestionsListener listeners;
    private static final int GOOGLE_API_CLIENT_ID = 0;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState)
    {
        // hide_klava, show and the house dialog later rely on these static copies of the inflater
        // and its context.
        inflater_ = inflater;
        listeners = this;
        Con_ = inflater_.getContext();
        v = inflater.inflate(R.layout.fragment_search, null);
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens instead of panning
        // it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here inside onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP;
        window.setAttributes(layoutParams);
        // A minimum width far above the layout's needs makes the view stretch as wide as the
        // dialog window allows.
        v.setMinimumWidth(2500);



        adapter = new BookAutoCompleteAdapter(inflater_.getContext());
        bookTitle = (AutoCompleteTextView) v.findViewById(R.id.autoCompleteTextView2);
        // The drop-down is offered only after three characters have been typed.
        bookTitle.setThreshold(3);
        bookTitle.setAdapter(adapter);
        bookTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        // This call replaces the previous one, so the field ends up as plain text with sentence
        // capitalisation.
        bookTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        bookTitle.setOnItemClickListener(mAutocompleteClickListener);

        ImageView btnIcon = (ImageView) v.findViewById(R.id.imageView_close);
        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing the text leaves the dialog open so the user can type a new query.
                bookTitle.setText("");
            }
        });

        ImageView imageView_back = (ImageView) v.findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the closed dialog's view and its screen are not kept
        if (listeners == this) {
            // Because of the check, an older instance whose view is torn down late cannot null the
            // widgets of a newer instance.
            v = null;
            bookTitle = null;
            inflater_ = null;
            Con_ = null;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only logs; no shared state is changed when the dialog is dismissed or cancelled.
        Log.d("", "Dialog 1: onDismiss");
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("", "Dialog 1: onCancel");
        }

        /**
         * Needs Con_ and bookTitle to be set, so it works only while a view exists.
         */
        public static void hide_klava() {
            InputMethodManager imm = (InputMethodManager) Con_.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);
        }

        /**
         * Posts to a Handler on the calling thread's looper and runs after 100 ms: it asks for the
         * keyboard on edit and moves the cursor to the end of its text. Any exception is printed
         * and ignored.
         */
        public static void show(final Context activity,final EditText edit) {

            Runnable run = new Runnable() {
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edit, 0);
                        edit.setSelection(edit.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Handler handler = new Handler();
            handler.postDelayed(run, 100);

    }
    /**
     * Branches on the picked row's tip label. "street", "full_street" and "public_place" are
     * handled; any other label changes nothing beyond old_res.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Book item = adapter.getItem(position);
            // the picked label is not searched again; rows drawn or listed for the keyboard are not picked
            BookAutoCompleteAdapter.old_res = item.getLabel();
            String text = item.getTip_label();


            // A bare street has no house yet, so after city and street are stored the house dialog
            // opens with an empty value, and the field then shows the row's label.
            if(text=="street")
            {
            // tip_search_adres 0 and 1 both fill the pickup (from_) fields and 2 fills the
            // destination (to_) fields; any other value stores nothing.
            if ((Tools.tip_search_adres ==0)||(Tools.tip_search_adres ==1))
                {
                Tools.from_city=item.getCity_label();
                Tools.from_street=item.getStreet_label();
                }
            if (Tools.tip_search_adres == 2)
                {
                Tools.to_city=item.getCity_label();
                Tools.to_street=item.getStreet_label();
                }
            Dialog_street_Message("");
            bookTitle.setText(item.getLabel());
            }


            // A full street already carries a house, so all three parts are stored and the
            // coordinate lookup is sent at once without the house dialog.
            if(text=="full_street")
            {

                if ((Tools.tip_search_adres ==0)||(Tools.tip_search_adres ==1))
                {
                    Tools.from_city=item.getCity_label();
                    Tools.from_street=item.getStreet_label();
                    Tools.from_house=item.getDom_label();
                    String url = "";
                    try {
                        url = "street=" + URLEncoder.encode(Tools.from_street, "utf8") + "&house=" + URLEncoder.encode(Tools.from_house, "utf8") + "&city=" + URLEncoder.encode(Tools.from_city, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Pickup results come back under coordinate_adres1 and destination results
                    // under coordinate_adres2. This pickup call also passes true and the view's
                    // context, while the destination call passes false and null.
                    RequestTask.sendGet_2("get_coordinate_adres?", url, "coordinate_adres1",true,v.getContext());
                }

                if (Tools.tip_search_adres == 2)
                {
                    Tools.to_city=item.getCity_label();
                    Tools.to_street=item.getStreet_label();
                    Tools.to_house=item.getDom_label();
                    String url = "";
                    try {
                        url = "street=" + URLEncoder.encode(Tools.to_street, "utf8") + "&house=" + URLEncoder.encode(Tools.to_house, "utf8") + "&city=" + URLEncoder.encode(Tools.to_city, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    RequestTask.sendGet_2("get_coordinate_adres?",url,"coordinate_adres2",false,null);
                }

                bookTitle.setText(item.getLabel());
            }


            // Public places update the order screen's labels directly, copy the row's coordinates
            // into Tools, and then either look the street up or close the place screen.
            if(text=="public_place")
            {
                if ((Tools.tip_search_adres ==0)||(Tools.tip_search_adres ==1))
                    {
                    Tools.from_city=item.getCity_label();
                    Tools.from_street=item.getStreet_label();
                    Tools.from_house=item.getDom_label();
                    order_activity.textMsg.setText("5");
                        // The title reads "street, house" only when a house is known. For example,
                        // street "Main" with house "5" gives "Main, 5", while an empty house gives
                        // just "Main".
                        if (Tools.from_house.length()>0)
                            {
                            order_activity.text_adres_title.setText(Tools.from_street+", "+ Tools.from_house);
                            order_activity.text_adres_title_from.setText(Tools.from_street+", "+ Tools.from_house);
                            }
                        else
                            {
                            order_activity.text_adres_title.setText(Tools.from_street);
                            order_activity.text_adres_title_from.setText(Tools.from_street);
                            }

                        order_activity.text_adres_cyti.setText(Tools.from_city);
                        order_activity.text_adres_cyti_from.setText(Tools.from_city);

                        Tools.x_order_from=item.getObj_lat();
                        Tools.y_order_from=item.getObj_lon();

                        // An empty coordinate string counts as 0; any other string must be a valid
                        // float, or parseFloat throws.
                        float f_x = 0;
                        if(!Tools.x_order_from.equals("")) {f_x=Float.parseFloat(Tools.x_order_from);}

                        float f_y = 0;
                        if(!Tools.y_order_from.equals("")) {f_y=Float.parseFloat(Tools.y_order_from);}

                        int tips = item.getTip();

                       // When latitude equals longitude (for example both empty, so 0 and 0) and
                       // the row's type is 3, the row's coordinates are not kept as final: the
                       // street is looked up with "@" as the house instead. In every other case
                       // Activity_palace.get_activ is finished.
                       if ((f_x==f_y)&&(tips==3))
                            {
                            String url = null;
                            try {
                                url = "street=" + URLEncoder.encode(Tools.from_street, "utf8") + "&house=" + "@" + "&city=" + URLEncoder.encode(Tools.from_city, "utf8");
                                RequestTask.sendGet_2("get_coordinate_adres?",url ,"coordinate_adres1",false,null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            }
                       else
                            {
                                Activity_palace.get_activ.finish();
                            }

                        bookTitle.setText(item.getLabel());
                    }

                // The destination branch mirrors the pickup branch, but it writes only the to_
                // title and city labels.
                if (Tools.tip_search_adres == 2)
                    {
                    Tools.to_city=item.getCity_label();
                    Tools.to_street=item.getStreet_label();
                    Tools.to_house=item.getDom_label();

                    order_activity.textMsg.setText("5");
                            if (Tools.to_house.length()>0)
                            {
                            order_activity.text_adres_title_to.setText(Tools.to_street+", "+ Tools.to_house);

                            }
                            else {order_activity.text_adres_title_to.setText(Tools.to_street);}
                            order_activity.text_adres_cyti_to.setText(Tools.to_city);

                        Tools.x_order_to=item.getObj_lat();
                        Tools.y_order_to=item.getObj_lon();

                        float f_x = 0;
                        if(!Tools.x_order_to.equals("")) {f_x=Float.parseFloat(Tools.x_order_to);}

                        float f_y = 0;
                        if(!Tools.y_order_to.equals("")) {f_y=Float.parseFloat(Tools.y_order_to);}

                        int tips = item.getTip();

                        if ((f_x==f_y)&&(tips==3))
                            {
                            String url = null;
                            try {
                                url = "street=" + URLEncoder.encode(Tools.to_street, "utf8") + "&house=" + "@" + "&city=" + URLEncoder.encode(Tools.to_city, "utf8");
                                RequestTask.sendGet_2("get_coordinate_adres?", url, "coordinate_adres2",false,null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            }
                        else
                            {
                            Activity_palace.get_activ.finish();
                            }

                        bookTitle.setText(item.getLabel());
                    }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public static Handler Message_set_dialog_street = new Handler() {
        // Opens the house dialog with an empty value, but only while a view exists, since
        // Dialog_street_Message reads v.
        public void handleMessage(Message msg) {if (v != null) Dialog_street_Message("");
        }
    };

    @SuppressLint("HandlerLeak")
    public static Handler Message_get_http = new Handler() {
        // msg.obj must be a String, otherwise the cast throws. The adapter is detached while
        // list_add_adres changes it and attached again before the row count decides whether the
        // drop-down opens. Any exception is printed and the list stays as it is.
        public void handleMessage(Message msg) {
            try {
                bookTitle.setAdapter(null);
                String value = (String) msg.obj;
                adapter.list_add_adres(value);

                int len = adapter.getCount();
                bookTitle.setAdapter(adapter);
                if (len<1)
                    {
                    }
                else
                    bookTitle.showDropDown();

            } catch (Exception e) {e.printStackTrace(); }
        }
    };

    /**
     * Builds a non-cancelable dialog, so only its two buttons close it. adr pre-fills the house
     * and building fields: an integer goes whole into the house field, and anything else is split
     * at the first non-digit.
     */
    public static void Dialog_street_Message(String adr)
    {
        hide_klava();
        final Dialog dialog_house = new Dialog(v.getContext());
        dialog_house.setCancelable(false);
        dialog_house.setContentView(R.layout.address_);
        final EditText editText_house = (EditText)dialog_house.findViewById(R.id.order_num_house);
        final EditText editText_korp_house = (EditText)dialog_house.findViewById(R.id.order_korpus_house);
        final EditText editText_num_porch = (EditText)dialog_house.findViewById(R.id.order_num_porch);

        // Integer.parseInt rejects "", so an empty adr takes this branch; the loop then does
        // nothing and only the focus choice below applies.
        if(!isDigit(adr))
        {
        char[] chr = adr.toCharArray();

        // split the entered value into house number and building part
        for(int i=0;i<chr.length;i++)
            {
            // A slash puts the text before it into the house field and the slash onward into the
            // building field, then scanning goes on. Tracing "12/3" gives house "12" and building
            // "/3". Tracing "12/a" is overwritten at 'a', ending as house "12/" and building "a".
            if(chr[i]=='/')
                {
                    editText_house.setText(adr.substring(0,i));
                    editText_korp_house.setText(adr.substring(i,adr.length()));
                    continue;
                }
            // The uppercase copy is used only for the digit test; the substrings come from adr, so
            // "12a" ends as house "12" and building "a".
            chr[i] = Character.toUpperCase(chr[i]);
            final String lterChar = String.valueOf(chr[i]);
            // A single character passes only when Integer.parseInt accepts it, so a space already
            // fails the first test.
            if((isDigit(lterChar))&&(!lterChar.equals(" ")))
                {
                }
            else
                {
                editText_house.setText(adr.substring(0,i));
                editText_korp_house.setText(adr.substring(i,adr.length()));
                break;
                }
            }

            // Both shown callers pass "", so the house field takes focus; a non-empty, non-integer
            // value would move focus to the entrance field.
            if(adr.equals(""))
            {
            editText_house.requestFocus();
            }
            else
            {
            editText_num_porch.requestFocus();
            }
        }
        else {editText_house.setText(adr);}

        // The keyboard is requested for the house field whichever field holds focus.
        show(Con_, editText_house);

        Button btn_AutoComplete2_ok = (Button) dialog_house.findViewById(R.id.btn_AutoComplete2_ok);
        btn_AutoComplete2_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank house number makes OK do nothing, and the dialog stays open.
                if(editText_house.getText().toString().trim().length()==0)
                    {
                    }
                else
                {
                    if ((Tools.tip_search_adres ==0)||(Tools.tip_search_adres ==1))
                    {
                        // A building that parses as an integer is joined with "/", and anything
                        // else is appended as is. House "12" with building "3" gives "12/3". House
                        // "12" with "A" gives "12A". The pre-filled "/3" does not parse, so it
                        // also gives "12/3".
                        if (editText_korp_house.getText().toString().trim().length()>0)
                        {
                            if (isDigit(editText_korp_house.getText().toString()))
                            {
                            Tools.from_house = editText_house.getText().toString()+"/"+editText_korp_house.getText().toString();
                            }
                            else
                            {
                                Tools.from_house = editText_house.getText().toString()+editText_korp_house.getText().toString();
                            }
                        } else {Tools.from_house = editText_house.getText().toString();}

                        String url = "";
                        try {
                            url = "street=" + URLEncoder.encode(Tools.from_street, "utf8") + "&house=" + URLEncoder.encode(Tools.from_house, "utf8") + "&city=" + URLEncoder.encode(Tools.from_city, "utf8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The lookup is sent before the dialog is cancelled. If tip_search_adres
                        // is outside 0–2, neither branch runs and the dialog stays open.
                        RequestTask.sendGet_2("get_coordinate_adres?", url, "coordinate_adres1",true,inflater_.getContext());
                        dialog_house.cancel();
                    }

                    if (Tools.tip_search_adres == 2)
                    {

                        if (editText_korp_house.getText().toString().trim().length()>0)
                        {
                            if (isDigit(editText_korp_house.getText().toString()))
                            {
                                Tools.to_house = editText_house.getText().toString()+"/"+editText_korp_house.getText().toString();
                            }
                            else
                            {
                                Tools.to_house = editText_house.getText().toString()+editText_korp_house.getText().toString();
                            }
                        } else {Tools.to_house = editText_house.getText().toString();}

                        String url = "";
                        try {
                            url = "street=" + URLEncoder.encode(Tools.to_street, "utf8") + "&house=" + URLEncoder.encode(Tools.to_house, "utf8") + "&city=" + URLEncoder.encode(Tools.to_city, "utf8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        RequestTask.sendGet_2("get_coordinate_adres?", url, "coordinate_adres2",true,inflater_.getContext());
                        dialog_house.cancel();
                    }
                }
            }
        });

        Button btn_cancel = (Button) dialog_house.findViewById(R.id.btn_AutoComplete2_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without storing anything in Tools.
                dialog_house.cancel();

            }
        });

        dialog_house.show();
    }

    /**
     * Returns true only when the whole string parses as an int. For example, "42" and "-5" pass,
     * while "", "12a", "/3" and numbers beyond int range fail.
     */
    private static boolean isDigit(String string) throws NumberFormatException {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    @Override
    public void onSuggestionsReady(List<Book_dadata> booksDadata, List<String> suggestions) {
        // suggestions that come after the dialog closed have no list to go to
        if (bookTitle == null) return;


        adapter.list_add_adres_book(booksDadata);

        // The adapter is set again after its rows change, and the drop-down opens only when at
        // least one row exists.
        int len = adapter.getCount();
        bookTitle.setAdapter(adapter);
        if (len<1)
        {
        }
        else
            bookTitle.showDropDown();
    }

    @Override
    public void onError(String error) {
    }

}
