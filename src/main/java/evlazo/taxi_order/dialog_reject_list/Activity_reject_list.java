/*
 * Lets the user reject the current order by ticking a reason built from intent lists ("list1"
 * names, "list2" integer ids) or by typing a comment. On the button, the last ticked reason is
 * used, or the comment if none is ticked. A non-empty reason shows a progress dialog, sends a
 * "reject_order" POST with Tools.id_order, signals order_activity.Message_timer_cancel and closes.
 * An empty reason opens CustomToast asking for one. The static Message_close handler switches
 * order_activity to form 2 and closes the instance held in get_activ.
 */
package evlazo.taxi_order.dialog_reject_list;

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

import evlazo.taxi_order.R;
import evlazo.taxi_order.RequestTask_Post;
import tortetro.taxi_order.Tools;
import evlazo.taxi_order.dialogs.CustomToast;
import tortetro.taxi_order.order_activity;
import tortetro.taxi_order.dialog_reject_list.BoxAdapter;
import tortetro.taxi_order.dialog_reject_list.Product;

import java.util.ArrayList;

public class Activity_reject_list extends AppCompatActivity implements View.OnClickListener {

    BoxAdapter boxAdapter;

    ArrayList<String> listBuffer1_ = new ArrayList<String>();
    ArrayList<String> listBuffer2_ = new ArrayList<String>();

    ArrayList<Product> products = new ArrayList<Product>();
    ListView lvMain;

    static String selectedText = "";

    EditText text_coment;

    /**
     * Public and static so that Message_close can finish the open instance.
     */
    public static Activity get_activ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_reject_details);

        get_activ = this;

        text_coment = (EditText)findViewById(R.id.text_coment);

        ImageView image_back = (ImageView) findViewById(R.id.image_back_reject);
        image_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSell = (Button) findViewById(R.id.btn_reject);
        btnSell.setOnClickListener(this);

        listBuffer1_ =  getIntent().getStringArrayListExtra("list1");
        listBuffer2_ = getIntent().getStringArrayListExtra("list2");

        fillData();

        // создаем адаптер
        boxAdapter = new BoxAdapter(this, products);

        // настраиваем список
        lvMain = (ListView) findViewById(R.id.reject_list);
        lvMain.setAdapter(boxAdapter);

    }

    // генерируем данные для адаптера
    void fillData() {

        for (int i = 0; i <= listBuffer1_.size() -1; i++) {
            // Every list2 entry is parsed as an int, so an empty or non-numeric entry throws
            // NumberFormatException here; rows start unticked.
            products.add(new Product(listBuffer1_.get(i).toString(),Integer.parseInt(listBuffer2_.get(i).toString()) , false));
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

        // причина отказа: отмеченный пункт списка или введённый комментарий

        if (v.getId() == R.id.btn_reject) {

            String reason = "";

            ArrayList<Product> box = boxAdapter.getBox();

            // The loop does not stop early, so when several rows are ticked the last one in list
            // order becomes the reason.
            for (Product p : box) {
                if (p.box) {
                    reason = p.name;
                }
            }

            // The typed comment is used only when no row is ticked.
            if (reason.equals("")) reason = text_coment.getText().toString();

            if (!reason.equals("")) {
                // The dialog is created on Tools.activ_ instead of this activity, which finishes
                // straight after the request is sent.
                order_activity.dialog_progres = order_activity.createProgressDialog(Tools.activ_, "");
                order_activity.dialog_progres.show();
                RequestTask_Post.send_POST_2(Tools.id_order, reason, "reject_order");

                order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());

                finish();
            } else {
                // The prompt is shown as a separate activity launched through Tools.activ_,
                // carrying the message in the "text_dialog" extra.
                Intent dlg = new Intent(Tools.activ_, CustomToast.class);
                dlg.putExtra("text_dialog", "Укажите причину...");
                dlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Tools.activ_.startActivity(dlg);

            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, and
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public static Handler Message_close = new Handler() {
        @Override
       public void handleMessage(Message msg) {
            order_activity.setForm(2,"");
            // The null check covers messages that arrive before any instance has run onCreate.
            if (get_activ != null) get_activ.finish();
        }
    };

}
