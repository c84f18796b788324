/*
 * Tests the extras set from the order form before ordering: a comment for the driver, paid extra
 * services, a pre-order time and card payment. Each test reaches the order form through
 * orderFormAtLenina and keeps the activity in main, because details() and cardScreen() read the
 * screens that main launches through started(main). Results are checked in the static fields of
 * Tools, in the saved preferences and in toasts. The card test depends on order: the gateway
 * declines until admin approves it, and only then can card payment be chosen and the card
 * unlinked.
 */
package tortetro.taxi_order;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tortetro.taxi_order.details_order.Activity_details;
import tortetro.taxi_order.paypost.CardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest extends TestHost {

    /**
     * Set at the start of each test, before details() or cardScreen() read what this activity
     * launched.
     */
    MainActivity main;

    @Test
    public void theCommentForTheDriverIsShownOnTheFormAndSentWithTheOrder() throws Exception {
        main = orderFormAtLenina();
        order_activity.vv.findViewById(R.id.add_comment).performClick();
        Comment_activity comment = Robolectric.buildActivity(Comment_activity.class, started(main)).setup().get();
        // text_inf is static, so it is filled without going through the screen instance; the
        // quotes check that they survive being sent.
        Comment_activity.text_inf.setText("Подъезд 2, домофон \"15\"");
        comment.findViewById(R.id.buttonSave_com).performClick();
        // The form shows only a shortened preview of the comment ending in "...", while
        // Tools.additional_options keeps the full text.
        waitFor("the comment on the form", () -> text(order_activity.vv, R.id.inf_comment1).equals("Подъезд 2..."));
        assertEquals("Подъезд 2, домофон \"15\"", Tools.additional_options);
        assertTrue(comment.isFinishing());
        order();
    }

    /**
     * Opens the extra services screen from the order form; populateItems makes the ListView build
     * its rows so that getChildAt returns them.
     */
    Activity_details details() {
        order_activity.vv.findViewById(R.id.add_details).performClick();
        Activity_details screen = Robolectric.buildActivity(Activity_details.class, started(main)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.detail_list);
        shadowOf(list).populateItems();
        return screen;
    }

    @Test
    public void extraServicesAddTheirSumAndAreRememberedWhenOpenedAgain() throws Exception {
        main = orderFormAtLenina();
        Activity_details screen = details();
        // The screen does not consume volume keys, so onKeyDown returns false.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ListView list = (ListView) screen.findViewById(R.id.detail_list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox_details)).setChecked(true);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox_details)).setChecked(true);
        // The first two services are checked, so the surcharge is 10 and their names are joined
        // with ";" in list order.
        screen.findViewById(R.id.btn_details).performClick();
        assertEquals(10f, Tools.doplata_uslug, 0);
        assertEquals("Багаж;Буксировка", Tools.dop_order_options);

        // Opening the screen again restores the stored choices, so the second row starts checked.
        Activity_details again = details();
        ListView list2 = (ListView) again.findViewById(R.id.detail_list);
        assertTrue(((CheckBox) list2.getChildAt(1).findViewById(R.id.checkBox_details)).isChecked());
        ((CheckBox) list2.getChildAt(1).findViewById(R.id.checkBox_details)).setChecked(false);
        ((CheckBox) list2.getChildAt(0).findViewById(R.id.checkBox_details)).setChecked(false);
        again.findViewById(R.id.btn_details).performClick();
        // With both unchecked, the surcharge returns to 0 and the details text is empty.
        assertEquals(0f, Tools.doplata_uslug, 0);
        assertEquals("", Tools.text_details);
    }

    @Test
    public void aPreOrderTimeIsPickedOrRefusedByTheServer() throws Exception {
        main = orderFormAtLenina();
        order_activity.vv.findViewById(R.id.b_t_add_clock).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 11 is December; the form shows day.month.year
        // while Tools.text_clock keeps year-month-day and the time.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the time", () -> "2026-12-24 18:30".equals(Tools.text_clock));
        assertEquals("24.12.2026", text(order_activity.vv, R.id.line_time_1));
        assertEquals("18:30", text(order_activity.vv, R.id.line_time_2));

        // Once the server refuses pre-orders, the clock button shows a refusal instead of the
        // pickers.
        admin("preorders?allowed=false");
        order_activity.vv.findViewById(R.id.b_t_add_clock).performClick();
        alert("Вы можете заказать на текущее время!");

        // a double tap: each request closes its own progress dialog
        order_activity.vv.findViewById(R.id.b_t_add_clock).performClick();
        order_activity.vv.findViewById(R.id.b_t_add_clock).performClick();
        waitFor("both waits to end", () -> {
            // The wait holds only while some ProgressDialog is still showing, so one dialog left
            // open by either request fails the test.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            return true;
        });
    }

    /**
     * Opens the card screen from the drawer; the one-element array lets the lambda keep the
     * intent, which is null until the app has launched it.
     */
    CardActivity cardScreen() {
        NavigationView drawer = (NavigationView) order_activity.vv.findViewById(R.id.nav_view);
        order_activity.mContext.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_card));
        Intent[] card = new Intent[1];
        waitFor("the card screen", () -> (card[0] = started(main)) != null);
        assertEquals("1", card[0].getStringExtra("COST"));
        CardActivity screen = Robolectric.buildActivity(CardActivity.class, card[0]).setup().get();
        // The card screen first sends a request of its own, which must finish before the fields
        // are filled.
        waitFor("the check", () -> !RequestTask.send_bool);
        ((EditText) screen.findViewById(R.id.card_number)).setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.card_date)).setText("12/30");
        ((EditText) screen.findViewById(R.id.card_cvc)).setText("123");
        return screen;
    }

    @Test
    public void theCardIsDeclinedByTheGatewayUntilItApprovesThenPaysAndIsUnlinked() throws Exception {
        main = orderFormAtLenina();
        order_activity.vv.findViewById(R.id.oplata).performClick();
        // With no linked card, choosing payment only allows cash.
        waitFor("cash only", () -> "Оплата возможна только наличными.".equals(ShadowToast.getTextOfLatestToast()));

        CardActivity declined = cardScreen();
        // By default the gateway declines the payment, and no payment id is saved.
        declined.findViewById(R.id.button_card_pay).performClick();
        waitFor("the refusal", () -> "Оплата отклонена: Платёж не прошёл".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Tools.loadText(main, "pay_order_id"));

        admin("gateway?approve=true");
        CardActivity card = cardScreen();
        card.findViewById(R.id.button_card_pay).performClick();
        waitFor("the card", () -> "Карта Успешно Привязана!".equals(ShadowToast.getTextOfLatestToast()));
        // After admin approves, the id returned by the gateway is saved under "pay_order_id".
        assertEquals("alba-1", Tools.loadText(main, "pay_order_id"));
        assertTrue(card.isFinishing());

        order_activity.vv.findViewById(R.id.oplata).performClick();
        waitFor("the choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Item 1 of the payment choice is the bank card, stored as "1" under "tip_oplaty".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Банковской картой", text(order_activity.vv, R.id.line_cash));
        assertEquals("1", Tools.loadText(main, "tip_oplaty"));

        CardActivity linked = cardScreen();
        // The third card screen sees the linked card, so it offers unlinking, which also closes
        // it.
        linked.findViewById(R.id.button_card_unlink).performClick();
        waitFor("the unlinking", () -> "Вы отвязали карту!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(linked.isFinishing());
    }

    @Test
    public void anUnknownRiderGetsNoCardScreen() {
        // A phone that the server does not know is refused the card screen.
        main = openMain("89160000000", 55.7522, 37.6156);
        waitFor("the main screen", () -> order_activity.tarifs.size() > 0 && !RequestTask.send_bool);
        NavigationView drawer = (NavigationView) order_activity.vv.findViewById(R.id.nav_view);
        order_activity.mContext.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_card));
        waitFor("the refusal", () -> "Сначала зарегистрируйтесь".equals(ShadowToast.getTextOfLatestToast()));
    }
}
