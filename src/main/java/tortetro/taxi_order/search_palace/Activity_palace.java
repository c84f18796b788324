/*
 * Shows the address search screen: a title asking where from or where to, and an
 * Activity_AutoComplect dialog that opens on start and again on each tap of the title.
 */
package tortetro.taxi_order.search_palace;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import tortetro.taxi_order.R;
import tortetro.taxi_order.autocomplete.Activity_AutoComplect;

// Поиск адреса: int_form 0, 1 - откуда, 2 - куда
public class Activity_palace extends AppCompatActivity {

    /**
     * Set in onCreate so that other code can reach the latest search screen.
     */
    public static Activity get_activ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_palace);
        get_activ = this;
        TextView title = (TextView) findViewById(R.id.text_search_palace);
        // int_form 2 asks where to. Any other value, or no extra at all since it defaults to 0,
        // asks where from.
        title.setText(getIntent().getIntExtra("int_form", 0) == 2 ? "Куда?" : "Откуда?");
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open_search();
            }
        });
        // a screen made again (rotation) gets its search dialog back from the fragment manager
        if (savedInstanceState == null) open_search();
    }

    void open_search() {
        new Activity_AutoComplect().show(getFragmentManager(), "search");
    }
}
