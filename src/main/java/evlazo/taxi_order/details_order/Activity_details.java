/*
 * Shows a checklist of extra order options built from two parallel string lists in the launching
 * intent, "list1" for names and "list2" for prices, and ticks the options already named in
 * Tools.text_details. fillData turns the lists into products before the adapter is built over that
 * same list. On the confirm button, the checked names are joined with ";" into Tools.text_details
 * and Tools.dop_order_options, their prices are summed into Tools.doplata_uslug, and the screen
 * closes.
 */
package evlazo.taxi_order.details_order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import evlazo.taxi_order.R;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.details_order.BoxAdapter;
import tortetro.taxi_order.details_order.Product;

import java.util.ArrayList;

public class Activity_details extends AppCompatActivity implements View.OnClickListener {

    BoxAdapter boxAdapter;

    ArrayList<String> listBuffer1_ = new ArrayList<String>();
    ArrayList<String> listBuffer2_ = new ArrayList<String>();

    ArrayList<Product> products = new ArrayList<Product>();
    ListView lvMain;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    static Activity get_activ;

    /**
     * Static and rebuilt from an empty string on each confirm press.
     */
    static String selectedOptions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_dop_details);

        get_activ = this;

        ImageView image_back = (ImageView) findViewById(R.id.image_back_detali);
        image_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSell = (Button) findViewById(R.id.btn_details);
        btnSell.setOnClickListener(this);

        // Entry i of list1 pairs with entry i of list2, so list2 must be at least as long as list1
        // or fillData throws IndexOutOfBoundsException.
        listBuffer1_ =  getIntent().getStringArrayListExtra("list1");
        listBuffer2_ = getIntent().getStringArrayListExtra("list2");

        // Must run before the adapter is created, because the adapter is handed the products list
        // that this fills.
        fillData();

        // создаем адаптер
        boxAdapter = new BoxAdapter(this, products);

        // настраиваем список
        lvMain = (ListView) findViewById(R.id.detail_list);
        lvMain.setAdapter(boxAdapter);

    }

    // генерируем данные для адаптера
    void fillData() {

        String[] arrayS1 = null;

        String txt = Tools.text_details;

        // The text "не выбрано" means no earlier selection; otherwise "A;B" splits into A and B.
        if (!txt.equals("не выбрано"))
            arrayS1 = txt.split(";");

        for (int i = 0; i <= listBuffer1_.size() -1; i++) {

            boolean fl = false;

            // A row is pre-ticked only when its name exactly equals one of the earlier selections.
            if (arrayS1 != null)
                for (int i2 = 0; i2 < arrayS1.length; i2++){
                    if (arrayS1[i2].equals(listBuffer1_.get(i)))
                        fl = true;
            }

            // An empty or "0" price becomes 0; anything else goes through parseInt, so "150" gives
            // 150 and "10.5" throws NumberFormatException.
            if (!listBuffer2_.get(i).toString().equals("") && !listBuffer2_.get(i).toString().equals("0"))
                    products.add(new Product(listBuffer1_.get(i).toString(),Integer.parseInt(listBuffer2_.get(i).toString()) , fl));
                 else
                     products.add(new Product(listBuffer1_.get(i).toString(), 0 , fl));

        }
    }

    //глобальный обработчик нажатий
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        switch( keyCode ){
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }
        // the other keys (volume, menu) keep their usual handling
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // формируем строку, в которой будут отмечены списки, попавшие в заказ

        if (v.getId() == R.id.btn_details) {

            // Both totals are reset first so that pressing again does not add to the previous
            // results.
            selectedOptions = "";
            Tools.doplata_uslug = 0;

        ArrayList<Product> box = boxAdapter.getBox();

        float dopuslugi = 0.0f;

            for (Product p : box) {
                if (p.box) {
                    selectedOptions = selectedOptions + p.name + ";";
                    dopuslugi += p.price;
                    // Written on every checked row, so it ends as the full sum; if nothing is
                    // checked it stays 0 from the reset.
                    Tools.doplata_uslug = dopuslugi;

                }
            }

            if (Tools.order_cost > 0 && Tools.order_dist > 0) {
                String text = "";
                float k1 = (float) Tools.order_dist;
                text = text + "Примерное расстояние "+k1+" км. Цена без учета заездов:";
            }

            // Drops the trailing separator, so "A;B;" becomes "A;B".
            if (selectedOptions.length() > 0) selectedOptions = selectedOptions.substring(0,(selectedOptions.length())-1);

            // With nothing checked, both shared fields become an empty string rather than the "не
            // выбрано" marker.
            if (selectedOptions.length() > 0) {
                Tools.text_details = selectedOptions;
                Tools.dop_order_options = selectedOptions;
            } else {
                Tools.text_details = "";
                Tools.dop_order_options = "";
            }

            finish();

        }
    }
}
