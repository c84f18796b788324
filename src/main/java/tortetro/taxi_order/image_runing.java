/*
 * Shows a full-screen splash image and closes itself after two seconds.
 */
package tortetro.taxi_order;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

// Заставка: картинка, которая закрывается сама
public class image_runing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.taxi_car_2);
        setContentView(image);
        // Handler() binds to the looper of the thread running onCreate, the main one, so finish()
        // runs on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 2000);
    }
}
