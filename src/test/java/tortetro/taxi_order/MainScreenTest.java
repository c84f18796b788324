package tortetro.taxi_order;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestHost {

    @Test
    public void startShowsTheAddressUnderTheMapAndTheZonesTariffs() {
        openMain("89161234567", 55.7522, 37.6156);
        View v = order_activity.vv;
        waitFor("the address", () -> text(v, R.id.text_adres_title).equals("Ленина, 10"));
        waitFor("the tariffs", () -> order_activity.tarifs.size() == 3);
        assertEquals("Москва", text(v, R.id.text_adres_cyti));
        assertEquals("Эконом", order_activity.tarifs.get(0).getTitle_Name());
    }
}
