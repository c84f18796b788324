/*
 * Shows a checklist of extra order options whose names and prices come from two index-aligned
 * string lists in the launching Intent ("list1" and "list2"). Options already saved in
 * Tools.text_details as a ";"-separated string start out checked. When the confirm button is
 * pressed, the checked names are joined with ";" into Tools.text_details and
 * Tools.dop_order_options, their prices are summed into Tools.doplata_uslug, and the screen
 * closes. Leaving by the back arrow or the Back key closes the screen without writing anything.
 */
package tortetro.taxi_order.details_order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import tortetro.taxi_order.R;
import tortetro.taxi_order.Tools;

public class Activity_details extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last joined selection outlives the screen; onClick rebuilds it from "" each
     * time.
     */
    static String str = "";
    ArrayList<String> listBuffer1_ = new ArrayList<>();
    ArrayList<String> listBuffer2_ = new ArrayList<>();
    /**
     * Set to the current instance in onCreate.
     */
    static Activity get_activ;
    BoxAdapter boxAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dop_details);

        get_activ = this;

        // закрыть экран
        ImageView back = (ImageView) findViewById(R.id.image_back_detali);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // обработчик нажатий на кнопку
        Button Btn_detali = (Button) findViewById(R.id.btn_details);
        Btn_detali.setOnClickListener(this);

        // Both extras are required and must be the same length, because fillData reads list2 at
        // every index of list1.
        listBuffer1_ = getIntent().getStringArrayListExtra("list1");
        listBuffer2_ = getIntent().getStringArrayListExtra("list2");

        // создаем адаптер
        fillData();
        boxAdapter = new BoxAdapter(this, products);
        // настраиваем список
        ListView lvMain = (ListView) findViewById(R.id.detail_list);
        lvMain.setAdapter(boxAdapter);

    }

    // генерируем данные для адаптека
    ArrayList<Product> products = new ArrayList<Product>();
    /**
     * For each option name at index i, sets its checked flag if the name is one of the saved
     * entries, and takes its price from the same index of list2; for example, a saved "A;B" checks
     * the options named "A" and "B" only.
     */
    void fillData() {

        // Stays null when the saved text is the placeholder "не выбрано", so no option starts
        // checked.
        String[] asList = null;

        // запоминаем старые
        if (!Tools.text_details.equals("не выбрано"))
            asList = Tools.text_details.split(";");

        int chek;
        for (int i = 0; i <= listBuffer1_.size() - 1; i++) {
            chek = 0;

            if (asList != null) {
                for (int i2 = 0; i2 < asList.length; i2++) {
                    if (asList[i2].equals(listBuffer1_.get(i)))
                        chek = 1;
                }
            }

            // An empty or "0" price becomes 0; any other value goes through Integer.parseInt,
            // which throws NumberFormatException on text such as "50.5".
            if (listBuffer2_.get(i).toString().equals("") || listBuffer2_.get(i).toString().equals("0")){
                products.add(new Product(listBuffer1_.get(i).toString(), 0, chek == 1));
            }else{
                products.add(new Product(listBuffer1_.get(i).toString(), Integer.parseInt(listBuffer2_.get(i).toString()), chek == 1));
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes; the selection is written only by the confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // the other keys (volume, menu) keep their usual handling
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {

        if (v.getId() == R.id.btn_details){
            // Both totals are reset first so that they are rebuilt from the current checks rather
            // than added onto old values.
            str = "";
            Tools.doplata_uslug = 0;

            // формируем список выбранных
            for (Product p : boxAdapter.getBox())
                if (p.box) {
                        str = str + p.name + ";";
                        // Example: options priced 100 and 50 are checked, giving doplata_uslug 150
                        // and str "A;B;" before the trailing ";" is cut.
                        Tools.doplata_uslug = Tools.doplata_uslug + p.price;
                }

            String full_str = "";

            if (Tools.order_cost > 0 && Tools.order_dist > 0){
                full_str = "Примерное расстояние " + Float.parseFloat(Tools.order_dist+"") + " км. Цена без учета заездов:";

            }



            // удаляем символ ";" с конца
            if (str.length() > 0) str = str.substring(0, str.length() - 1);

            // With nothing checked, "" is stored rather than the placeholder; on the next open,
            // "".split(";") yields one empty entry, which matches no non-empty name, so nothing is
            // pre-checked.
            if (str.length() > 0) {
                // возвращаем ответ
                Tools.text_details = str;
                Tools.dop_order_options = str;
            } else {
                Tools.text_details = "";
                Tools.dop_order_options = "";
            }

            finish();
        }
    }
}
