/*
 * Robolectric tests of the drawer screens and of cancelling orders. Each test opens the main
 * screen through TestHost, places orders with order() and moves an order's state on the server
 * with admin() calls, which poll() or later screens then pick up. orderWithDriver() brings an
 * order to form 5. drawer() selects a menu item and returns the intent of the screen it starts.
 * Screens are built from those intents and checked through their views, toasts, dialogs and the
 * static fields of Tools and the screens.
 */
package tortetro.taxi_order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tortetro.taxi_order.dialog_reject_list.Activity_reject_list;
import tortetro.taxi_order.dialog_reject_list.BoxAdapter;
import tortetro.taxi_order.dialogs.CustomToast;
import tortetro.taxi_order.history_orders.Activity_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends TestHost {

    MainActivity main;

    // An order whose driver is on the way (form 5).
    String orderWithDriver() throws Exception {
        String id = order();
        // One advance takes a new order to the state where a driver is on the way. poll() lets the
        // app read that state, and form 5 confirms it.
        admin("advance?order_id=" + id);
        poll();
        assertEquals(5, Tools.form_set_curent);
        // The returned intent is dropped, so later checks of started screens see only what comes
        // next.
        started(main);
        return id;
    }

    Intent drawer(int item) {
        NavigationView drawer = (NavigationView) order_activity.vv.findViewById(R.id.nav_view);
        // The selection listener is called directly with the menu item instead of tapping the
        // drawer.
        order_activity.mContext.onNavigationItemSelected(drawer.getMenu().findItem(item));
        // A one-element array carries the intent out of the polling lambda.
        Intent[] next = new Intent[1];
        waitFor("the screen", () -> (next[0] = started(main)) != null);
        return next[0];
    }

    @Test
    public void anOrderIsCancelledBeforeADriverAndWithAReasonAfterOne() throws Exception {
        main = orderFormAtLenina();
        order();
        // Before a driver is assigned, the plain cancel button cancels at once: the order id is
        // cleared and form 2 returns.
        order_activity.vv.findViewById(R.id.buttonCancel).performClick();
        waitFor("the cancel", () -> "Заказ отменен!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Tools.id_order);
        assertEquals(2, Tools.form_set_curent);

        orderWithDriver();
        order_activity.vv.findViewById(R.id.buttonCancel_2).performClick();
        // peek leaves the intent in place, so started(main) can still take it to build the reasons
        // screen.
        waitFor("the reasons", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<Activity_reject_list> reasonsScreen = Robolectric.buildActivity(Activity_reject_list.class, started(main)).setup();
        Activity_reject_list reasons = reasonsScreen.get();
        // The reasons screen does not consume the volume key.
        assertFalse(reasons.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ListView list = (ListView) reasons.findViewById(R.id.reject_list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        reasons.findViewById(R.id.btn_reject).performClick();
        // With no reason checked, rejecting opens CustomToast instead of cancelling the order.
        assertEquals(CustomToast.class.getName(), started(main).getComponent().getClassName());

        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox_reject)).setChecked(true);
        // the checked row scrolls away and its view is bound again to another reason
        BoxAdapter adapter = (BoxAdapter) list.getAdapter();
        adapter.getView(2, list.getChildAt(1), list);
        // After the row's view is rebound to another position, getBox() still holds reason 1, so a
        // check follows the reason, not the view.
        assertEquals(adapter.getItem(1), adapter.getBox().get(0));
        reasons.findViewById(R.id.btn_reject).performClick();
        // The cancel result is awaited rather than checked at once: the id is cleared and form 2
        // is back.
        waitFor("the cancel", () -> Tools.id_order.equals("") && Tools.form_set_curent == 2);
        assertTrue(reasons.isFinishing());
        reasonsScreen.pause().stop().destroy();
        // Destroying the reasons screen clears its static field.
        assertNull(Activity_reject_list.get_activ);
    }

    @Test
    public void anOrderTheDispatcherRejectedCannotBeCancelled() throws Exception {
        main = orderFormAtLenina();
        // The order is marked rejected before the cancel button is pressed, so the cancel is
        // refused with a toast.
        admin("advance?state=rejected&order_id=" + order());
        order_activity.vv.findViewById(R.id.buttonCancel).performClick();
        waitFor("the refusal", () -> "Параметры ввода некоректны".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutReasonsTheCancelIsConfirmedAndAFinishedOrderIsNotCancelled() throws Exception {
        registerRider(PHONE);
        main = openMain(PHONE, 54.1930, 37.6180);
        orderForm("Советская, 5", 54.2010, 37.6200);
        orderWithDriver();
        // In this test, cancelling with a driver asks for confirmation instead of opening the
        // reasons list.
        order_activity.vv.findViewById(R.id.buttonCancel_2).performClick();
        AlertDialog ask = alert("Отменить Заказ?");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancel", () -> "Заказ отменен!".equals(ShadowToast.getTextOfLatestToast()));

        orderForm("Советская, 5", 54.2010, 37.6200);
        String id = orderWithDriver();
        // Three more advances after form 5 take the order to its end. Cancelling still asks, and a
        // yes answer reports that the order has finished.
        for (int k = 0; k < 3; k++) admin("advance?order_id=" + id);
        order_activity.vv.findViewById(R.id.buttonCancel_2).performClick();
        // ask is the dialog from the first cancel, so the wait passes only once a new dialog is
        // shown.
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        alert("Отменить Заказ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the answer", () -> "Заказ  завершился".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHistoryListsTripsAndRepeatsOneOntoTheOrderForm() throws Exception {
        main = orderFormAtLenina();
        Activity_history empty = Robolectric.buildActivity(Activity_history.class, drawer(R.id.nav_history)).setup().get();
        ListView nothing = (ListView) empty.findViewById(R.id.listView_order);
        // With no trips yet the list still reports five rows, and clicking row 1 closes the
        // history screen.
        assertEquals(5, nothing.getCount());
        shadowOf(nothing).performItemClick(1);
        assertTrue(empty.isFinishing());

        String id = order();
        // Four advances finish the order. Clearing the id in preferences and in Tools and
        // returning to form 1 leaves the main screen free for a repeat.
        for (int k = 0; k < 4; k++) admin("advance?order_id=" + id);
        poll();
        Tools.saveText(main, "id_order", "");
        Tools.id_order = "";
        order_activity.setForm(1, "");

        Activity_history history = Robolectric.buildActivity(Activity_history.class, drawer(R.id.nav_history)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listView_order);
        shadowOf(list).populateItems();
        assertEquals("(Москва) Ленина, 10", text(list.getChildAt(0), R.id.text_adres_from));
        // The row shows the city before the address and the price as a whole number, while the
        // order form later shows 162.0 ₽.
        assertEquals("162 ₽", text(list.getChildAt(0), R.id.order_price));
        shadowOf(list).performItemClick(0);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Заказать снова?", text(again.getWindow().getDecorView(), R.id.txtDiaTitle));
        // Confirming the repeat fills the form with the old trip. The form is 2, the map is back
        // at the pickup latitude within 1e-4, the street is Ленина, the destination is Мира, 41
        // and the price is the same; the history screen also finishes.
        again.findViewById(R.id.btn_AutoComplete2_ok).performClick();
        assertEquals(2, Tools.form_set_curent);
        assertEquals(55.7522, order_activity.MapView_.getMap().getCameraPosition().getTarget().getLatitude(), 1e-4);
        assertEquals("Ленина", Tools.from_street);
        assertEquals("Мира, 41", text(order_activity.vv, R.id.text_adres_title23));
        waitFor("the price", () -> text(order_activity.vv, R.id.tarif_text).equals("162.0 ₽"));
        assertTrue(history.isFinishing());
    }

    ActivityController<Bonus_Activity> bonuses() {
        // Each call builds a fresh bonus screen from the intent the bonus item starts.
        return Robolectric.buildActivity(Bonus_Activity.class, drawer(R.id.nav_bonus)).setup();
    }

    @Test
    public void aFriendsPromoCodeGivesACouponShownWithTheBonusesWhichAreShared() throws Exception {
        registerRider("89160000001");
        main = orderFormAtLenina();
        ActivityController<Bonus_Activity> plainScreen = bonuses();
        Bonus_Activity plain = plainScreen.get();
        assertEquals("0", text(plain.getWindow().getDecorView(), R.id.count_bonus));
        // A rider with no bonuses sees 0 and no coupon block.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.layout_coupon).getVisibility());
        plain.findViewById(R.id.send_friends).performClick();
        Intent share = shadowOf(plain).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends plain text that carries the rider's promo code.
        assertEquals("Мой промокод в такси: TX4567", share.getStringExtra(Intent.EXTRA_TEXT));
        plainScreen.pause().stop().destroy();
        // Destroying the bonus screen clears both of its static fields.
        assertNull(Bonus_Activity.get_activ);
        assertNull(Bonus_Activity.code_referal);

        referal_activity promo = Robolectric.buildActivity(referal_activity.class, drawer(R.id.nav_discount)).setup().get();
        promo.findViewById(R.id.activation_dial).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.order_code)).setText("TX0001");
        // Entering a friend's code shows the acceptance message on the promo screen.
        write.findViewById(R.id.btn_code_ok).performClick();
        waitFor("the answer", () -> text(promo.getWindow().getDecorView(), R.id.activation_message).equals("Промокод принят: купон на скидку 10%"));

        Bonus_Activity withCoupon = bonuses().get();
        // A bonus screen opened after that shows the coupon block with its text.
        assertEquals(View.VISIBLE, withCoupon.findViewById(R.id.layout_coupon).getVisibility());
        assertEquals("Купон: скидка 10% на следующую поездку", text(withCoupon.getWindow().getDecorView(), R.id.text_status_promo));
    }

    @Test
    public void theComplaintFormOpensAndCloses() throws Exception {
        main = orderFormAtLenina();
        Mail_Activity mail = Robolectric.buildActivity(Mail_Activity.class, drawer(R.id.nav_jaloby)).setup().get();
        // The complaint text goes into the screen's static field, and sending closes the form.
        Mail_Activity.EditText_mail.setText("Водитель опоздал");
        mail.findViewById(R.id.buttonSend_Mail).performClick();
        assertTrue(mail.isFinishing());
    }
}
