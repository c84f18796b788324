package tortetro.taxi_order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.TaxiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Starts the stand-in server of stubs/ for each test and drives the app as its users do.
public abstract class TestHost {

    public static final String PHONE = "89161234567";
    /**
     * A new server is started for each test and stopped after it.
     */
    protected TaxiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TaxiServer("stubs/addresses.tsv");
        // The port comes from the system property taxi.port, or 8765 when that is unset.
        server.start(Integer.getInteger("taxi.port", 8765));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the app keeps its state in statics, which Robolectric keeps from one test to the next
        Tools.id_order = "";
        Tools.from_street = Tools.from_house = Tools.from_city = "";
        Tools.to_street = Tools.to_house = Tools.to_city = Tools.x_order_to = Tools.y_order_to = "";
        Tools.additional_options = Tools.text_clock = Tools.tip_oplaty = "";
        // The first tariff is selected again.
        order_activity.selected_position = 0;
    }

    @After
    public void stopServer() {
        // The order screen's timer is static and would otherwise keep running into the next test.
        if (order_activity.timer != null) order_activity.timer.cancel();
        server.stop();
    }

    // Runs the main looper, its clock going with the real one, until the condition holds: network answers arrive on other threads.
    public static void waitFor(String what, BooleanSupplier condition) {
        // Up to 15 s. Each round runs 20 ms of looper time, then sleeps 20 ms so answers from
        // other threads can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is checked after the looper runs, so even a condition that already
            // holds gets one round.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception, which fails the test.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static String admin(String call) throws Exception {
        // Server control calls go under /admin/ and return the answer body.
        try (InputStream in = new URL(Tools.SERVER + "/admin/" + call).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // A rider whom the taxi server knows: send_sms, then accept_sms with the code it answered.
    public static void registerRider(String phone) throws Exception {
        String sms = taxiPost("send_sms", "phone=" + phone);
        // The answer may have text before its JSON, so parsing starts at the first '{'; "info"
        // holds the code.
        String code = new org.json.JSONObject(sms.substring(sms.indexOf('{'))).getString("info");
        taxiPost("accept_sms", "phone=" + phone + "&sms_code=" + code);
    }

    private static String taxiPost(String command, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(Tools.PLACES_API_BASE + command).openConnection();
        c.setDoOutput(true);
        // Signed the way the app signs its requests: the MD5 of the body followed by
        // Tools.md5_code.
        c.setRequestProperty("Signature", RequestTask.getMd5Hash(body + Tools.md5_code));
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // The device's location service knows where the rider stands.
    public static void placeDevice(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    // The main screen, for a rider whose phone is saved (or "" for none), standing at the given point.
    public static MainActivity openMain(String phone, double lat, double lon) {
        // Phone and location are set before the activity is built, so its start sees both.
        Tools.saveText(RuntimeEnvironment.getApplication(), "client_phone", phone);
        placeDevice(lat, lon);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted while starting.
        ShadowLooper.idleMainLooper();
        return main;
    }

    // On the main screen, at the address: "Далее", then the destination (as the destination screens set it).
    public static void orderForm(String address, double toLat, double toLon) {
        View v = order_activity.vv;
        waitFor("the address", () -> text(v, R.id.text_adres_title).equals(address));
        waitFor("the tariffs and the button", () -> order_activity.tarifs.size() > 0 && text(v, R.id.buttonSend).equals("Далее"));
        v.findViewById(R.id.buttonSend).performClick();
        // "Далее" sends a price request; the destination is set only after it ends.
        waitFor("the price asked", () -> !RequestTask_Post.send_bool);
        Tools.x_order_to = Double.toString(toLat);
        Tools.y_order_to = Double.toString(toLon);
        Tools.to_street = "Мира";
        Tools.to_house = "41";
        Tools.to_city = "Москва";
        // Asks for the price with the destination set above, as the destination screens do when
        // they return.
        MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
        waitFor("the price", () -> text(v, R.id.tarif_text).endsWith(" ₽") && !RequestTask_Post.send_bool);
        // Forgets the screens started so far, so a later started(main) returns the one the test
        // triggers.
        shadowOf(order_activity.mContext.getActivity()).clearNextStartedActivities();
    }

    // A registered rider at Ленина, 10 with the order form filled for проспект Мира, 41.
    public static MainActivity orderFormAtLenina() throws Exception {
        registerRider(PHONE);
        MainActivity main = openMain(PHONE, 55.7522, 37.6156);
        orderForm("Ленина, 10", 55.7797, 37.6330);
        return main;
    }

    // "Заказать" on the order form, until the order's search form shows with the free cars of the timer's first look.
    public static String order() {
        order_activity.vv.findViewById(R.id.buttonSend_Driver).performClick();
        // The order counts as placed once it has an id, no request is running, form 3 is showing
        // and the map has objects.
        waitFor("the order", () -> !Tools.id_order.equals("") && !RequestTask.send_bool && Tools.form_set_curent == 3
                && order_activity.MapView_.getMap().getMapObjects().getObjects().size() > 0);
        return Tools.id_order;
    }

    // One more look at the order's state, as the app's timer takes it every 10 s.
    public static void poll() {
        // Runs the timer's task right away instead of waiting 10 s.
        new order_activity.UpdateTimeTask().run();
        waitFor("the order's state", () -> !RequestTask.send_bool);
    }

    // The alert with the message, once it shows.
    public static AlertDialog alert(String message) {
        waitFor("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The next screen that the activity opened (the permission request aside).
    public static Intent started(Activity activity) {
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Skips permission requests; returns null when nothing else was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
