/*
 * Lets the user cancel the current order by picking one reason from a list, built from the Intent
 * lists "list1" (names) and "list2" (integer ids), or by typing a comment. On confirm, the reason
 * and Tools.id_order are sent through RequestTask_Post.send_POST_2 with "reject_order". A progress
 * dialog is shown on order_activity and its cancel-timer handler is messaged before this screen
 * closes. Without a reason, nothing is sent and a CustomToast screen asks for one. The static
 * Message_close handler lets other code call order_activity.setForm(2, "") and close the open
 * screen through the static get_activ.
 */
package tortetro.taxi_order.dialog_reject_list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import tortetro.taxi_order.R;
import tortetro.taxi_order.RequestTask_Post;
import tortetro.taxi_order.Tools;
import tortetro.taxi_order.dialogs.CustomToast;
import tortetro.taxi_order.order_activity;

public class Activity_reject_list extends AppCompatActivity implements View.OnClickListener {

    static String str = "";
    ArrayList<String> listBuffer1_ = new ArrayList<>();
    ArrayList<String> listBuffer2_ = new ArrayList<>();
    /**
     * Public and static so Message_close can reach the open screen; set in onCreate and cleared in
     * onDestroy.
     */
    public static Activity get_activ;
    BoxAdapter boxAdapter;
    EditText text_coment;
    ListView lvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_reject_details);

        get_activ = this;

        text_coment = (EditText) findViewById(R.id.text_coment);

        // закрыть экран
        ImageView back = (ImageView) findViewById(R.id.image_back_reject);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();

            }
        });

        // обработчик нажатий на кнопку
        Button Btn_detali = (Button) findViewById(R.id.btn_reject);
        Btn_detali.setOnClickListener(this);

        listBuffer1_ = getIntent().getStringArrayListExtra("list1");
        listBuffer2_ = getIntent().getStringArrayListExtra("list2");

        // создаем адаптер
        fillData();
        boxAdapter = new BoxAdapter(this, products);
        // настраиваем список
        lvMain = (ListView) findViewById(R.id.reject_list);
        lvMain.setAdapter(boxAdapter);

    }

    // генерируем данные для адаптека
    ArrayList<Product> products = new ArrayList<Product>();
    void fillData() {

        // Every list2 entry goes through Integer.parseInt, so an empty or non-numeric entry
        // throws; all reasons start unchecked.
        for (int i = 0; i <= listBuffer1_.size() - 1; i++) {

            products.add(new Product(listBuffer1_.get(i).toString(), Integer.parseInt(listBuffer2_.get(i).toString()), false));

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // the other keys (volume, menu) keep their usual handling
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older instance keeps a newer one
        // reachable.
        if (get_activ == this) get_activ = null;
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that initializes this
     * class; the message content is ignored.
     */
    @SuppressLint("HandlerLeak")
    public static Handler Message_close = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            order_activity.setForm(2, "");

            if (get_activ != null) {
                get_activ.finish();
            }

        }
    };

    public void onClick(View v) {

        if (v.getId() == R.id.btn_reject){

            String reason = "";


            // выбранная причина
            for (Product p : boxAdapter.getBox())
                if (p.box) {
                    reason = p.name;
                }

            // если ничего не выбрано, берем комментарий
            if (reason.equals("")){
                reason = text_coment.getText().toString();
            }

            if (!reason.equals("")){

                // The dialog is created on Tools.activ_, not on this screen, which finishes a few
                // lines later.
                order_activity.dialog_progres = order_activity.createProgressDialog(Tools.activ_, "");
                order_activity.dialog_progres.show();

                RequestTask_Post.send_POST_2(Tools.id_order, reason, "reject_order");
                order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());

                finish();

            }else {
                // The request is not sent and this screen stays open.
                Intent intent = new Intent(Tools.activ_, CustomToast.class);
                intent.putExtra("text_dialog", "Укажите причину...");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Tools.activ_.startActivity(intent);
            }

        }

    }
}
