/*
 * Drives the rider's main screen end to end under Robolectric, talking to the server that the
 * TestHost helpers reach. Each test opens MainActivity at a map point with openMain, then polls
 * shared state with waitFor, because addresses, tariffs and order states arrive on other threads.
 * That state is the static fields of Tools, the order_activity fields and the saved preferences.
 * An order is moved forward on the server with admin and read back by the app with poll, so the
 * checks after each such pair see the next form number in Tools.form_set_curent.
 */
package tortetro.taxi_order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tortetro.taxi_order.adapter_tarifs.Activity_adapter_tarifs;
import tortetro.taxi_order.registration_user.UserRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activities on the JVM, and started(main) reads the next activity that main
 * asked to launch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestHost {

    /**
     * A phone number that the main screen treats as signed in; an empty string instead sends the
     * rider to registration, as the second test shows.
     */
    static final String PHONE = "89162234567";

    @Test
    public void startShowsTheAddressUnderTheMapAndTheZonesTariffs() {
        // The server resolves this point to Ленина, 10 in Москва, whose zone has three tariffs,
        // the first being Эконом.
        MainActivity main = openMain(PHONE, 55.7522, 37.6156);
        View v = order_activity.vv;
        // Both the address and the tariff list load asynchronously, so each is awaited rather than
        // asserted right after opening.
        waitFor("the address", () -> text(v, R.id.text_adres_title).equals("Ленина, 10"));
        waitFor("the tariffs", () -> order_activity.tarifs.size() == 3);
        assertEquals("Москва", text(v, R.id.text_adres_cyti));
        assertEquals("Эконом", order_activity.tarifs.get(0).getTitle_Name());
        // The main screen also launches the splash screen; building that screen with the same
        // intent checks that it finishes by itself.
        Intent splash = started(main);
        assertEquals(image_runing.class.getName(), splash.getComponent().getClassName());
        image_runing picture = Robolectric.buildActivity(image_runing.class, splash).setup().get();
        waitFor("the splash to close itself", picture::isFinishing);
    }

    @Test
    public void startWithoutAPhoneOpensRegistration() {
        MainActivity main = openMain("", 55.7522, 37.6156);
        // With no saved phone, the first screen launched is registration rather than the splash.
        assertEquals(UserRegister.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void movingTheMapShowsTheAddressAndTariffsThereAndOutsideAnyZoneTheServersMessage() {
        openMain(PHONE, 55.7522, 37.6156);
        View v = order_activity.vv;
        waitFor("the first address", () -> text(v, R.id.text_adres_title).equals("Ленина, 10"));
        // A camera move triggers a new address lookup; this point falls in the Tula zone, so the
        // address, the single tariff and Tools.from_city all switch to it.
        order_activity.MapView_.getMap().move(new CameraPosition(new Point(54.1930, 37.6180), 17, 0, 0));
        waitFor("the address in Tula", () -> text(v, R.id.text_adres_title).equals("Советская, 5"));
        waitFor("Tula's one tariff", () -> order_activity.tarifs.size() == 1);
        assertEquals("Тула", Tools.from_city);

        // A point in no zone puts the screen in form 0: the bottom dialog shows the server's
        // message and the tariff list is emptied.
        order_activity.MapView_.getMap().move(new CameraPosition(new Point(59.0, 30.0), 17, 0, 0));
        waitFor("form 0", () -> Tools.form_set_curent == 0);
        assertEquals(View.VISIBLE, v.findViewById(R.id.bootT_dialog).getVisibility());
        assertEquals("Адрес вне зоны обслуживания", text(v, R.id.text_title_dialog));
        assertTrue(order_activity.tarifs.isEmpty());
    }

    @Test
    public void aPlaceWithoutAHouseIsShownWholeAndOrderedWithoutTheLastHouse() throws Exception {
        // The rider is registered on the server first, so that the order below is accepted.
        registerRider(PHONE);
        openMain(PHONE, 55.7522, 37.6156);
        waitFor("the first address", () -> text(order_activity.vv, R.id.text_adres_title).equals("Ленина, 10"));
        // The point resolves to a named place with no house number, so Tools.from_house stays
        // empty.
        order_activity.MapView_.getMap().move(new CameraPosition(new Point(55.7539, 37.6208), 17, 0, 0));
        waitFor("the place", () -> text(order_activity.vv, R.id.text_adres_title).equals("Красная площадь"));
        assertEquals("Красная площадь", Tools.from_street);
        assertEquals("", Tools.from_house);

        orderForm("Красная площадь", 55.7797, 37.6330);
        order();
        order_activity.vv.findViewById(R.id.text_driver_detali).performClick();
        // The order details join the city and the street only, with no trailing comma or house.
        assertEquals("Москва, Красная площадь", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_info));
    }

    @Test
    public void aPointWhoseAddressCannotBeReadKeepsTheLastAddressAndEndsTheWait() {
        openMain(PHONE, 55.7522, 37.6156);
        View v = order_activity.vv;
        // Also waiting for the "Далее" label makes sure no earlier lookup is still running before
        // the next move.
        waitFor("the first address", () -> text(v, R.id.text_adres_title).equals("Ленина, 10") && text(v, R.id.buttonSend).equals("Далее"));
        // in the zone, but with no house near
        order_activity.MapView_.getMap().move(new CameraPosition(new Point(55.60, 37.40), 17, 0, 0));
        // A point with no readable address leaves the last address in place but must still hide
        // the progress bar and restore the button label.
        waitFor("the wait to end", () -> v.findViewById(R.id.progressBar_send).getVisibility() == View.INVISIBLE
                && text(v, R.id.buttonSend).equals("Далее"));
        assertEquals("Ленина, 10", text(v, R.id.text_adres_title));

        // Pointing MAPS_URL at a missing page makes the lookup fail outright; the finally block
        // restores it so that later tests use the working URL.
        String maps = Tools.MAPS_URL;
        Tools.MAPS_URL = Tools.SERVER + "/no-such-page";
        try {
            order_activity.MapView_.getMap().move(new CameraPosition(new Point(55.7577, 37.6132), 17, 0, 0));
            // The progress bar shows as soon as the camera moves, before any answer, and the
            // failed request must still hide it.
            assertEquals(View.VISIBLE, v.findViewById(R.id.progressBar_send).getVisibility());
            waitFor("the wait to end", () -> v.findViewById(R.id.progressBar_send).getVisibility() == View.INVISIBLE);
        } finally {
            Tools.MAPS_URL = maps;
        }
    }

    @Test
    public void theTariffIsChosenInTheHeaderAndOnTheFullScreenPager() {
        openMain(PHONE, 55.7522, 37.6156);
        waitFor("the tariffs", () -> order_activity.tarifs.size() == 3);
        RecyclerView header = (RecyclerView) order_activity.vv.findViewById(R.id.pager_title);
        // RecyclerView lays out its holders later, so position 1 may not exist yet.
        waitFor("the header list", () -> header.findViewHolderForAdapterPosition(1) != null);
        // The first tap on a tariff that is not selected only selects it.
        header.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.FrameLayout_tarif).performClick();
        assertEquals(1, order_activity.selected_position);

        // A second tap on the tariff already selected opens the full-screen pager with the
        // tariffs.
        header.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.FrameLayout_tarif).performClick();
        Intent full = started(order_activity.mContext.getActivity());
        assertEquals(Activity_adapter_tarifs.class.getName(), full.getComponent().getClassName());
        ActivityController<Activity_adapter_tarifs> pagerScreen = Robolectric.buildActivity(Activity_adapter_tarifs.class, full).setup();
        Activity_adapter_tarifs pager = pagerScreen.get();
        RecyclerView pages = pager.recyclerView;
        // Scrolling makes the pager lay out the holder at position 2 before it is tapped.
        pages.scrollToPosition(2);
        waitFor("the third page", () -> pages.findViewHolderForAdapterPosition(2) != null);
        pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.click_view).performClick();
        waitFor("the choice", () -> order_activity.selected_position == 2);
        // Picking a page sets the choice back on the main screen and finishes the pager;
        // destroying it must also clear the static get_activ.
        assertTrue(pager.isFinishing());
        pagerScreen.pause().stop().destroy();
        assertNull(Activity_adapter_tarifs.get_activ);
    }

    @Test
    public void theOrderFormShowsThePriceAndTheRoute() {
        openMain(PHONE, 55.7522, 37.6156);
        orderForm("Ленина, 10", 55.7797, 37.6330);
        View v = order_activity.vv;
        // Form 2 is the order form: origin, tariff, payment method and the price the server gives
        // for this route.
        assertEquals(2, Tools.form_set_curent);
        assertEquals(View.VISIBLE, v.findViewById(R.id.bootT_).getVisibility());
        assertEquals("Ленина, 10", text(v, R.id.text_adres_title2));
        assertEquals("Эконом", text(v, R.id.text_tarif_title));
        assertEquals("Наличными", text(v, R.id.line_cash));
        assertEquals("162.0 ₽", text(v, R.id.tarif_text));
        MapObjectCollection objects = order_activity.MapView_.getMap().getMapObjects();
        // Once the route is drawn the map holds three objects, the first being a nested
        // collection.
        waitFor("the route", () -> objects.getObjects().size() == 3);
        assertTrue(objects.getObjects().get(0) instanceof MapObjectCollection);
    }

    @Test
    public void anOrderIsCreatedAndFollowedToItsCostThenRatedAndTheNextOneOffersTheBonus() throws Exception {
        MainActivity main = orderFormAtLenina();
        View v = order_activity.vv;
        v.findViewById(R.id.buttonSend_Driver).performClick();
        // The new order's id is saved under "id_order"; Tools.id_order holds the same id for the
        // admin calls below.
        waitFor("the order id", () -> !Tools.loadText(main, "id_order").equals(""));
        String id = Tools.id_order;
        // the app's timer takes its first look on its own thread: the two free cars show once it is answered
        waitFor("the search form and the cars near", () -> text(v, R.id.text_form3_two).equals("Идет поиск ближайшего автомобиля")
                && !RequestTask.send_bool && order_activity.MapView_.getMap().getMapObjects().getObjects().size() > 0);
        assertEquals(3, Tools.form_set_curent);
        // While searching, the map shows exactly the two free cars that the server reports nearby.
        assertEquals(2, order_activity.MapView_.getMap().getMapObjects().getObjects().size());

        // Each "advance" moves the order one step: driver assigned (form 5, with the driver and
        // the car plate), car waiting, ride started (form 6, cancel hidden), ride finished (form
        // 7, with the cost).
        admin("advance?order_id=" + id);
        poll();
        assertEquals(5, Tools.form_set_curent);
        assertEquals("55.7522", Tools.x_order_from);
        assertEquals("Иван Петров", text(v, R.id.text_title_driver));
        assertEquals("А123ВС", text(v, R.id.nomer_avto));
        assertEquals("77", text(v, R.id.region));
        admin("advance?order_id=" + id);
        poll();
        assertEquals("Машина ожидает вас", text(v, R.id.text_driver_info));
        admin("advance?order_id=" + id);
        poll();
        assertEquals(6, Tools.form_set_curent);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.buttonCancel_2).getVisibility());
        admin("advance?order_id=" + id);
        poll();
        assertEquals(7, Tools.form_set_curent);
        assertEquals("Сумма поездки 162 ₽", text(v, R.id.comment_point));

        ((RatingBar) v.findViewById(R.id.ratingBar)).setRating(5);
        v.findViewById(R.id.zakaz_ocenka).performClick();
        waitFor("the thanks", () -> "Спасибо за заказ!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Tools.form_set_curent);
        assertEquals("", Tools.loadText(main, "id_order"));

        // The finished ride earned bonuses, so the next order first asks whether to spend them.
        orderForm("Ленина, 10", 55.7797, 37.6330);
        v.findViewById(R.id.buttonSend_Driver).performClick();
        waitFor("the bonus offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("У Вас 8 бонусов. Списать их за поездку?", text(offer.getWindow().getDecorView(), R.id.txtDiaMsg));
        offer.findViewById(R.id.btn_AutoComplete2_ok).performClick();
        waitFor("the second order", () -> !Tools.id_order.equals(id) && !Tools.id_order.equals(""));
        // The order's state carries the discount line that the app keeps in
        // Tools.predvar_discount_detali.
        waitFor("its state", () -> !RequestTask.send_bool && !Tools.predvar_discount_detali.equals(""));
        assertEquals("Списано бонусов: 8", Tools.predvar_discount_detali);

        // the screen made again while the order runs follows it on one timer
        Timer polling = order_activity.timer;
        openMain(PHONE, 55.7522, 37.6156);
        assertTrue(order_activity.timer != polling);
        try {
            polling.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the first timer still polls");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void orderingWithoutAnAddressOrAPhoneIsRefused() {
        MainActivity main = openMain(PHONE, 55.7522, 37.6156);
        orderForm("Ленина, 10", 55.7797, 37.6330);
        // A blank origin street blocks the order with a toast, so no order id is made.
        Tools.from_street = "";
        order_activity.vv.findViewById(R.id.buttonSend_Driver).performClick();
        waitFor("the toast", () -> "Ведите адрес!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Tools.id_order);

        // A blank phone sends the rider to registration instead and leaves the screen on form 1.
        Tools.client_phone = "";
        order_activity.vv.findViewById(R.id.buttonSend_Driver).performClick();
        assertEquals(UserRegister.class.getName(), started(main).getComponent().getClassName());
        assertEquals(1, Tools.form_set_curent);
    }

    @Test
    public void theDriverIsCalledAndTheOrdersDetailsShown() throws Exception {
        MainActivity main = orderFormAtLenina();
        View v = order_activity.vv;
        // order() returns the new id, and one advance gives the order a driver, so the details and
        // the call button apply.
        admin("advance?order_id=" + order());
        poll();

        v.findViewById(R.id.text_driver_detali).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Москва, Ленина, 10", text(details.getWindow().getDecorView(), R.id.text_info));
        assertEquals("Предварительная стоимость 162 ₽", text(details.getWindow().getDecorView(), R.id.text_driver_coast));
        details.dismiss();

        v.findViewById(R.id.buttonCall_dr).performClick();
        AlertDialog ask = alert("Связаться с водителем?");
        // Confirming the prompt starts a direct call to the driver's number sent by the server.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:89990000001", call.getDataString());
    }

    @Test
    public void anOrderCancelledOnTheServerShowsCancelled() throws Exception {
        MainActivity main = orderFormAtLenina();
        View v = order_activity.vv;
        // An order rejected on the server shows form 4 with the cancelled message, and the saved
        // id is dropped.
        admin("advance?order_id=" + order() + "&state=rejected");
        poll();
        assertEquals(4, Tools.form_set_curent);
        assertEquals("Заказ отменен!", text(v, R.id.text_title_dialog));
        assertEquals("", Tools.loadText(main, "id_order"));
    }

    @Test
    public void anOrderTheServerNoLongerKnowsEndsAsCancelled() {
        // An id saved from before that the server does not know is checked as soon as the screen
        // opens and ends as cancelled.
        Tools.saveText(RuntimeEnvironment.getApplication(), "id_order", "999");
        MainActivity main = openMain(PHONE, 55.7522, 37.6156);
        waitFor("the answer", () -> Tools.form_set_curent == 4);
        assertEquals("Заказ отменен!", text(order_activity.vv, R.id.text_title_dialog));
        assertEquals("", Tools.loadText(main, "id_order"));
    }

    @Test
    public void locationOffAsksToSwitchItOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the screen asks to turn location on;
        // confirming opens the system location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = openMain(PHONE, 55.7522, 37.6156);
        alert(main.getString(R.string.msg_switch_network)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(main).getAction());
    }

    @Test
    public void theMyLocationButtonMovesTheMapToTheRider() {
        openMain(PHONE, 55.7522, 37.6156);
        waitFor("the first address", () -> text(order_activity.vv, R.id.text_adres_title).equals("Ленина, 10"));
        // placeDevice sets the device's location; the button moves the camera exactly there, and
        // the address follows.
        placeDevice(55.7577, 37.6132);
        order_activity.vv.findViewById(R.id.myLoc).performClick();
        assertEquals(55.7577, order_activity.MapView_.getMap().getCameraPosition().getTarget().getLatitude(), 1e-6);
        waitFor("the address there", () -> text(order_activity.vv, R.id.text_adres_title).equals("Тверская, 7"));
    }
}
