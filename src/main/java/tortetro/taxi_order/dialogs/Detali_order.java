/*
 * Builds and shows a details dialog for the pickup point. It reloads from_city, from_street and
 * from_house into the shared Tools fields through Tools.loadText with Tools.activ_, joins them
 * into one address line, and shows the preliminary cost and discount texts from Tools. The dialog
 * and its cancel button sit in static fields so the static click listener can recognise the button
 * and dismiss the dialog.
 */
package tortetro.taxi_order.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;

public class Detali_order {

/**
 * Replaced on every dialog_create call, so the listener dismisses the latest dialog.
 */
static Dialog dialog_;

    static Button Button_cancel;

public static void dialog_create(Activity activity) {
    dialog_ = new Dialog(activity);
    dialog_.setContentView(R.layout.layout_dialog_detali);
    dialog_.setTitle("Детали");
    dialog_.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    Tools.from_city = Tools.loadText(Tools.activ_, "from_city");
    Tools.from_street = Tools.loadText(Tools.activ_, "from_street");
    Tools.from_house = Tools.loadText(Tools.activ_, "from_house");

    String string_adres = "";

    // City "A", street "B", house "5" gives "A, B, 5"; an empty house gives "A, B"; an empty city
    // drops the leading "A, ".
    if (Tools.from_city.length() > 0) string_adres = Tools.from_city + ", ";
    if (Tools.from_house.length() > 0) string_adres += Tools.from_street + ", " + Tools.from_house;
    else string_adres += Tools.from_street;

    TextView textView_info = (TextView) dialog_.findViewById(R.id.text_info);
    textView_info.setText(string_adres);

    // trim makes whitespace-only text count as blank, which hides the view instead of showing an
    // empty line.
    if (!Tools.predvar_cost_detali.trim().equals(""))
        ((TextView)dialog_.findViewById(R.id.text_driver_coast)).setText(Tools.predvar_cost_detali);
    else
        dialog_.findViewById(R.id.text_driver_coast).setVisibility(View.GONE);
    if (!Tools.predvar_discount_detali.trim().equals(""))
        ((TextView)dialog_.findViewById(R.id.text_driver_discount)).setText(Tools.predvar_discount_detali);
    else
        dialog_.findViewById(R.id.text_driver_discount).setVisibility(View.GONE);

    Button_cancel = (Button) dialog_.findViewById(R.id.cancel_);
    Button_cancel.setOnClickListener(new Button_Clicker());

    dialog_.show();
}
    public static class Button_Clicker implements View.OnClickListener {
        public void onClick(View v) {
            if (v == Button_cancel) {
                dialog_.dismiss();
                return;
            }
        }
    }
}
