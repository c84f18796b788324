/*
 * Tests sign-up by phone with an SMS code, then the rider's profile. smsScreen runs the first
 * steps: it opens the registration screen that the main screen launched, types the phone, taps
 * next and builds the SMS screen, or returns null when no SMS screen was launched. The SMS code is
 * filled in by itself and is awaited through the static SmsRegister.sms_reg_edit, while the
 * results are read from toasts and from the saved "client_phone". The profile tests register the
 * rider on the server first, then open profil_activity from the drawer header.
 */
package tortetro.taxi_order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tortetro.taxi_order.registration_user.SmsRegister;
import tortetro.taxi_order.registration_user.UserRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends TestHost {

    /**
     * Kept so that a test can pause, stop and destroy the SMS screen it left, before opening a new
     * one.
     */
    ActivityController<SmsRegister> smsController;

    // A new rider on the main screen, which opens registration; the phone typed there, then "Далее".
    SmsRegister smsScreen(MainActivity main, String phone) {
        waitFor("the main screen", () -> order_activity.tarifs.size() > 0 && !RequestTask.send_bool);
        UserRegister register = Robolectric.buildActivity(UserRegister.class, started(main)).setup().get();
        UserRegister.Phone_reg.setText(phone);
        register.findViewById(R.id.text_next).performClick();
        Intent sms = started(main);
        // A refused phone launches no SMS screen, which the first refusal check relies on.
        if (sms == null) return null;
        smsController = Robolectric.buildActivity(SmsRegister.class, sms).setup();
        return smsController.get();
    }

    @Test
    public void theSmsCodeArrivesAndRegistersThePhone() {
        MainActivity main = openMain("", 55.7522, 37.6156);
        // the countdown of a screen left and opened again starts from a minute
        SmsRegister left = smsScreen(main, "9161234567");
        waitFor("the code and the countdown", () -> SmsRegister.sms_reg_edit.getText().length() == 4
                && text(left.getWindow().getDecorView(), R.id.sek_label).matches("5[0-8] сек\\."));
        left.findViewById(R.id.image_back_mail).performClick();
        smsController.pause().stop().destroy();
        SmsRegister sms = smsScreen(main, "9161234567");
        waitFor("a minute's countdown", () -> text(sms.getWindow().getDecorView(), R.id.sek_label).matches("5[89] сек\\."));
        waitFor("the code", () -> SmsRegister.sms_reg_edit.getText().length() == 4);
        View send = sms.findViewById(R.id.buttonSend_reg);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        waitFor("the registration", () -> "Вы зарегистрированы!".equals(ShadowToast.getTextOfLatestToast()));
        // The ten digits typed are saved with a leading 8, giving 89161234567.
        assertEquals("89161234567", Tools.loadText(main, "client_phone"));
        assertTrue(sms.isFinishing());
        // A successful sign-up also finishes the registration screen behind it, reached through
        // its static get_activ.
        assertTrue(UserRegister.get_activ.isFinishing());
    }

    @Test
    public void aShortPhoneAWrongCodeAndABadNumberAreRefused() {
        MainActivity main = openMain("", 55.7522, 37.6156);
        // Nine digits are refused on the spot with a toast, so no SMS screen opens.
        assertEquals(null, smsScreen(main, "916123456"));
        assertEquals("Укажите корректный номер телефона.", ShadowToast.getTextOfLatestToast());

        SmsRegister sms = smsScreen(main, "9161234567");
        waitFor("the code", () -> SmsRegister.sms_reg_edit.getText().length() == 4);
        String code = SmsRegister.sms_reg_edit.getText().toString();
        // Whatever code arrived, a different four-digit code is entered, so the check fails.
        SmsRegister.sms_reg_edit.setText(code.equals("0000") ? "1111" : "0000");
        sms.findViewById(R.id.buttonSend_reg).performClick();
        waitFor("the refusal", () -> "Не верный пин код!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Tools.loadText(main, "client_phone"));

        // A number with dashes passes the first step, but the refusal comes back asynchronously.
        smsScreen(main, "916-123-45");
        waitFor("the refusal", () -> "Не верные параметры ввода".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * started(main) is called once to drop the launch already pending (registration or the
     * splash), so that the next one read is the profile screen opened from the header.
     */
    profil_activity profile(MainActivity main) {
        waitFor("the main screen", () -> order_activity.tarifs.size() > 0 && !RequestTask.send_bool);
        started(main);
        main.findViewById(R.id.textView_read_profil).performClick();
        return Robolectric.buildActivity(profil_activity.class, started(main)).setup().get();
    }

    @Test
    public void theProfileIsSavedAndTheDrawerHeaderFollows() throws Exception {
        registerRider("89161234567");
        MainActivity main = openMain("89161234567", 55.7522, 37.6156);
        profil_activity screen = profile(main);
        // The profile shows the saved phone without its leading 8.
        assertEquals("9161234567", ((android.widget.TextView) screen.findViewById(R.id.phone_reg_profil)).getText().toString());
        ((EditText) screen.findViewById(R.id.name_profil)).setText("Анна \"Аня\"");
        ((EditText) screen.findViewById(R.id.email_profil)).setText("anna@example.org");
        screen.findViewById(R.id.text_save_btn).performClick();
        waitFor("the answer", () -> "Данные сохранены".equals(ShadowToast.getTextOfLatestToast()));
        // The quotes in the name survive saving, and the drawer header shows the same name.
        assertEquals("Анна \"Аня\"", Tools.loadText(main, "name_title"));
        assertEquals("Анна \"Аня\"", order_activity.textUsername.getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBadEmailIsRefusedThePhoneOpensRegistrationAndAPhotoIsKept() throws Exception {
        registerRider("89161234567");
        MainActivity main = openMain("89161234567", 55.7522, 37.6156);
        profil_activity screen = profile(main);
        ((EditText) screen.findViewById(R.id.email_profil)).setText("anna");
        screen.findViewById(R.id.text_save_btn).performClick();
        waitFor("the refusal", () -> "Некорректный e-mail".equals(ShadowToast.getTextOfLatestToast()));
        // A bad e-mail is refused before anything is saved.
        assertEquals("", Tools.loadText(main, "client_email"));

        screen.findViewById(R.id.phone_reg_profil).performClick();
        assertEquals(UserRegister.class.getName(), started(main).getComponent().getClassName());

        screen.findViewById(R.id.imageView_profil).performClick();
        // Tapping the photo asks the camera for a result; the bitmap returned under "data" is
        // saved, so "client_foto" is no longer empty.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotEquals("", Tools.loadText(main, "client_foto"));
    }
}
