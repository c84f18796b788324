/*
 * Robolectric tests that walk through address search from the main screen. search() opens the main
 * screen, taps an address field, builds the search screen from the intent that tap started and
 * waits for its dialog. pick() types text and chooses a suggestion by its exact label, and house()
 * answers the house dialog. The tests read results from static fields of the app's screens and of
 * Tools. They use the TestHost helpers to poll conditions and to take started intents, so each
 * step waits for the app instead of assuming it is done.
 */
package tortetro.taxi_order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tortetro.taxi_order.autocomplete.Activity_AutoComplect;
import tortetro.taxi_order.autocomplete.Book;
import tortetro.taxi_order.autocomplete.BookAutoCompleteAdapter;
import tortetro.taxi_order.search_palace.Activity_palace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest extends TestHost {

    MainActivity main;
    ActivityController<Activity_palace> palaceScreen;

    // The main screen at Ленина, 10; the "from" (or "to") field opens the search and its dialog.
    Activity_palace search(int field) {
        main = openMain("89161234567", 55.7522, 37.6156);
        // The title can show the address before RequestTask.send_bool clears, so the wait needs
        // both before the field is tapped.
        waitFor("the main screen", () -> text(order_activity.vv, R.id.text_adres_title).equals("Ленина, 10") && !RequestTask.send_bool);
        // The intent returned here is dropped, so the one taken after the click belongs to the
        // tapped field.
        started(main);
        order_activity.vv.findViewById(field).performClick();
        // setup() takes the search screen through create, start and resume, which opens its
        // dialog.
        palaceScreen = Robolectric.buildActivity(Activity_palace.class, started(main)).setup();
        Activity_palace palace = palaceScreen.get();
        // The dialog view is static and only counts once it is attached to a window, so a view
        // from an earlier dialog does not pass.
        waitFor("the search dialog", () -> Activity_AutoComplect.v != null && Activity_AutoComplect.v.isAttachedToWindow());
        return palace;
    }

    // Types into the search field and picks the suggestion with the label.
    static void pick(String typed, String label) {
        AutoCompleteTextView field = (AutoCompleteTextView) Activity_AutoComplect.v.findViewById(R.id.autoCompleteTextView2);
        field.setText(typed);
        // resultList fills as the adapter filters, so the wait holds until the exact label is
        // among the results before its position is looked up.
        waitFor("the suggestions", () -> {
            for (Book book : BookAutoCompleteAdapter.resultList) if (book.getLabel().equals(label)) return true;
            return false;
        });
        // Positions come from the adapter, and the click listener is called directly with a null
        // parent and view. When no item carries the label nothing is clicked, and the test fails
        // at its next wait.
        for (int i = 0; i < Activity_AutoComplect.adapter.getCount(); i++) {
            if (Activity_AutoComplect.adapter.getItem(i).getLabel().equals(label)) {
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
    }

    static void house(String number, String building) {
        // The dialog shown last is taken, which after pick() is the house dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_num_house)).setText(number);
        ((EditText) dialog.findViewById(R.id.order_korpus_house)).setText(building);
        dialog.findViewById(R.id.btn_AutoComplete2_ok).performClick();
    }

    @Test
    public void aStreetAsksForTheHouseAndTheMapMovesThere() {
        Activity_palace palace = search(R.id.bootT2_);
        // This label has no house, so the house dialog opens. After house 7 the search screen
        // finishes and the map centres on latitude 55.7577, checked to within 1e-5.
        pick("Тверская", "г Москва, улица Тверская");
        house("7", "");
        waitFor("the map", () -> palace.isFinishing());
        assertEquals(55.7577, order_activity.MapView_.getMap().getCameraPosition().getTarget().getLatitude(), 1e-5);
        waitFor("the address", () -> text(order_activity.vv, R.id.text_adres_title).equals("Тверская, 7"));
    }

    @Test
    public void theSearchScreenMadeAgainKeepsOneDialogAndClosedKeepsNone() {
        search(R.id.bootT2_);
        // recreate() destroys and rebuilds the screen. Exactly one fragment afterwards shows that
        // the dialog was restored and onCreate added no second one.
        palaceScreen.recreate();
        assertEquals(1, palaceScreen.get().getFragmentManager().getFragments().size());
        palaceScreen.pause().stop().destroy();
        // Destroying the search screen must clear the static dialog view.
        assertNull(Activity_AutoComplect.v);
    }

    @Test
    public void aSuggestionDrawnInTheListIsStillSearchedWhenTyped() {
        search(R.id.bootT2_);
        AutoCompleteTextView field = (AutoCompleteTextView) Activity_AutoComplect.v.findViewById(R.id.autoCompleteTextView2);
        field.setText("Ленина");
        waitFor("the suggestions", () -> BookAutoCompleteAdapter.resultList.size() > 1);
        for (int i = 0; i < Activity_AutoComplect.adapter.getCount(); i++) {
            // Binding every row with getView has the list drawn before the next text is typed.
            Activity_AutoComplect.adapter.getView(i, null, new FrameLayout(field.getContext()));
        }
        // Typing the last suggestion's label must start a new search. The wait passes once that
        // search leaves the result list empty.
        field.setText(BookAutoCompleteAdapter.resultList.get(BookAutoCompleteAdapter.resultList.size() - 1).getLabel());
        waitFor("the search for the typed label", () -> BookAutoCompleteAdapter.resultList.isEmpty());
    }

    @Test
    public void aWrongHouseIsRefusedAndAskedAgain() {
        search(R.id.bootT2_);
        pick("Тверская", "г Москва, улица Тверская");
        Dialog first = ShadowDialog.getLatestDialog();
        // House 99 is refused with a toast.
        house("99", "");
        waitFor("the refusal", () -> "Не верные параметры ввода адреса".equals(ShadowToast.getTextOfLatestToast()));
        // A new house dialog, not the first one, is showing, so the number can be entered again.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aHouseWithItsBuildingIsJoinedWithASlash() {
        Activity_palace palace = search(R.id.bootT2);
        pick("Ленина", "г Москва, улица Ленина");
        house("14", "2");
        waitFor("the map", () -> palace.isFinishing());
        // Number 14 and building 2 are stored joined as 14/2, and the map moves to latitude
        // 55.7538.
        assertEquals("14/2", Tools.from_house);
        assertEquals(55.7538, order_activity.MapView_.getMap().getCameraPosition().getTarget().getLatitude(), 1e-5);
    }

    @Test
    public void aStreetWithItsHouseOrAPlaceIsTakenAtOnce() {
        Activity_palace palace = search(R.id.bootT2_);
        // This label already carries house 41, so no house dialog comes and the search screen
        // finishes by itself.
        pick("Мира 41", "г Москва, проспект Мира, д 41");
        waitFor("the map", () -> palace.isFinishing());
        assertEquals(55.7797, order_activity.MapView_.getMap().getCameraPosition().getTarget().getLatitude(), 1e-5);

        Activity_palace second = search(R.id.bootT2_);
        pick("Курский", "г Москва, Курский вокзал");
        // A place with coordinates is taken at once as well. The screen is finishing right after
        // the click, with no wait, its latitude 55.758 is in x_order_from and its name fills
        // from_street.
        assertTrue(second.isFinishing());
        assertEquals("55.758", Tools.x_order_from);
        assertEquals("Курский вокзал", Tools.from_street);
    }

    @Test
    public void theDestinationIsFoundThenChosenOnTheMapAndPricedAndKept() {
        search(R.id.bootT3_3);
        pick("Мира", "г Москва, проспект Мира");
        house("41", "");
        // The destination field leads from the search screen to Activity_map_to. waitForStart
        // polls until that start is seen.
        Intent map = waitForStart(Activity_palace.get_activ);
        ActivityController<Activity_map_to> toScreen = Robolectric.buildActivity(Activity_map_to.class, map).setup();
        Activity_map_to to = toScreen.get();
        waitFor("the address under the map", () -> text(to.getWindow().getDecorView(), R.id.text_adres_title_to).equals("проспект Мира, 41"));
        // Choosing closes the map and the search screen together and writes the address and the
        // city onto the order form.
        to.findViewById(R.id.buttonSelect).performClick();
        assertTrue(to.isFinishing());
        assertTrue(Activity_palace.get_activ.isFinishing());
        assertEquals("проспект Мира, 41", text(order_activity.vv, R.id.text_adres_title23));
        assertEquals("Москва", text(order_activity.vv, R.id.text_adres_cyti23));
        // The trip is then priced at 162.0 ₽ on the form.
        waitFor("the price", () -> text(order_activity.vv, R.id.tarif_text).equals("162.0 ₽"));

        // the closed map no longer sets the destination
        toScreen.pause().stop().destroy();
        Activity_map_to.MapView_.getMap().move(new CameraPosition(new Point(55.7577, 37.6132), 17, 0, 0));
        // Time, not a condition, bounds this wait: after 1.5 s the moved map has had its chance to
        // change the label, and it must not have changed it.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > settled);
        assertEquals("проспект Мира, 41", text(order_activity.vv, R.id.text_adres_title23));

        // a map whose page cannot be loaded shows the destination that stays
        String maps = Tools.MAPS_URL;
        // The map page is pointed at a path with no page, and the finally block restores the URL
        // so later tests load the real page.
        Tools.MAPS_URL = Tools.SERVER + "/no-such-page";
        try {
            Activity_map_to again = Robolectric.buildActivity(Activity_map_to.class, map).setup().get();
            waitFor("the destination", () -> text(again.getWindow().getDecorView(), R.id.text_adres_title_to).equals("проспект Мира, 41"));
        } finally {
            Tools.MAPS_URL = maps;
        }
    }

    static Intent waitForStart(android.app.Activity activity) {
        // A one-element array lets the lambda hand back the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        waitFor("the next screen", () -> (intent[0] = started(activity)) != null);
        return intent[0];
    }
}
