/*
 * Opens the main screen for a rider with no phone at the Moscow point, then waits until there are
 * tariffs and an address. It lays the window out at 1080 by 1920 and prints every visible text,
 * each tariff's lines and the next activity launched. Finally it draws the window into a bitmap of
 * the same size and writes it as a PNG.
 */
package tortetro.taxi_order;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start (mvn test -Pstart): the stand-in server, then MainActivity under Robolectric; prints what the screen
// shows and writes target/start.png. The rider stands at Ленина, 10 in Moscow and has not registered yet.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends TestHost {

    @Test
    public void start() throws Exception {
        MainActivity main = openMain("", 55.7522, 37.6156);
        waitFor("the main screen", () -> order_activity.tarifs.size() > 0 && text(order_activity.vv, R.id.text_adres_title).length() > 0);
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at the bitmap's exact size, so that draw fills
        // the same 1080 by 1920 area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== the main screen shows:");
        print(root);
        System.out.println("== tariffs of the zone:");
        for (tortetro.taxi_order.adapter_tarifs.Phone tarif : order_activity.tarifs) {
            System.out.println(tarif.getTitle_Name() + ": " + tarif.getAuto_info() + "; " + tarif.getTarif_info() + "; " + tarif.getInf_time());
        }
        // With no phone saved, this is the registration launch that the main screen queues.
        System.out.println("== opened next: " + org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    /**
     * Walks the views depth first; an invisible group hides its whole subtree, and only TextViews
     * with some text are printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
