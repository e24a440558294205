/*
 * Opens the make-your-own-mealbox screen from the home drawer and checks its dish list,
 * quantities, a sold-out row and the delivery slot picker. The server's clock is fixed, so the
 * slot offered is the same on every run. Further cases rebuild the screen from saved state and
 * restore the add-ons screen in a fresh process from a parcelled bundle. The last case opens the
 * screen with no locality to show the unavailable overlay. AppDriver follows each started activity
 * and finds rows by scrolling the shown list.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.eltaren.customViews.DishViewCompact;
import com.eltaren.customViews.TimeSlotPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

import server.ApiServer;

/** Job 5: make your own mealbox (screen "3") from the drawer, then on to the delivery slots. */
@RunWith(RobolectricTestRunner.class)
public class MakeYourOwnMealboxTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        // The server clock is pinned to 9:00 today in this zone, so the picker always offers
        // today's lunch slot; a real clock would change the slot, or the day, with the time of the
        // run.
        server.setClock(Clock.fixed(LocalDate.now(zone).atTime(9, 0).atZone(zone).toInstant(), zone));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void makeYourOwnMealbox() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        AppDriver.tapDrawerRow(home, "Make your own mealbox");
        MakeYourOwnMealBoxActivity myob = AppDriver.follow(home, MakeYourOwnMealBoxActivity.class);
        assertEquals("Make Your Own Mealbox", myob.getTitle().toString());
        // One list: each tab's title, then its dishes in compact rows
        assertTrue(AppDriver.texts(AppDriver.shownList(myob)).contains("Base"));
        DishViewCompact rice = AppDriver.scrollToRow(AppDriver.shownList(myob), DishViewCompact.class, "Jeera Rice");
        // One rice plus two dal gives the global cart count of 3 checked below, while the dal
        // row's own quantity reads 2.
        rice.findViewById(R.id.dish_compact_rb_plus).performClick();
        AppDriver.scrollToRow(AppDriver.shownList(myob), TextView.class, "Curry");
        DishViewCompact dal = AppDriver.scrollToRow(AppDriver.shownList(myob), DishViewCompact.class, "Dal Makhani");
        dal.findViewById(R.id.dish_compact_rb_plus).performClick();
        dal.findViewById(R.id.dish_compact_rb_plus).performClick();
        assertEquals("2", ((TextView) dal.findViewById(R.id.dish_compact_ctv_quantity)).getText().toString());
        assertEquals("3", ((TextView) myob.findViewById(R.id.global_ctv_cart_count)).getText().toString());
        DishViewCompact egg = AppDriver.scrollToRow(AppDriver.shownList(myob), DishViewCompact.class, "Egg Curry");
        // A dish the server marks out of stock must show as sold out in its compact row as well.
        assertTrue(AppDriver.soldOut(egg));

        // Proceed loads the delivery slots for the mealbox and offers them
        myob.findViewById(R.id.global_fab_proceed).performClick();
        // The title starts with today's label and goes on with a date, so only its prefix is
        // compared.
        Dialog picker = AppDriver.shownDialog(TimeSlotPickerDialog.class);
        assertTrue(((TextView) picker.findViewById(R.id.slotpicker_btv_title)).getText().toString().startsWith("Select delivery slot for Today, "));
        // At the pinned 9:00, the current slot must be the lunch slot named here.
        assertEquals("Lunch, 12:00 PM - 12:30 PM", ((TextView) picker.findViewById(R.id.slotpicker_ctv_current_slot)).getText().toString());
    }

    /** Turned (made again from its saved state), the screen still lists the dishes. */
    @Test
    public void keepsItsListWhenTurned() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        AppDriver.tapDrawerRow(home, "Make your own mealbox");
        // recreate destroys the activity and rebuilds it from its saved state, as a rotation does.
        // Building it from the intent that home started keeps the extras the same as in a real
        // launch.
        MakeYourOwnMealBoxActivity turned = Robolectric.buildActivity(MakeYourOwnMealBoxActivity.class, shadowOf(home).getNextStartedActivity()).setup().recreate().get();
        assertTrue(AppDriver.texts(AppDriver.shownList(turned)).contains("Base"));
    }

    /** The app comes back without its process (the add-ons were open): the mealbox opens from the menu kept in the saved state. */
    @Test
    public void mealboxFromRestoredState() throws Exception {
        AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        Bundle saved = new Bundle();
        // Only the add-ons screen's saved state is kept; home's is dropped.
        Robolectric.buildActivity(AddonSelectionScreen.class).setup().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back forces every value through its
        // parcelled form, as when the system kills the process. Objects held only by reference
        // therefore can't survive.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // newProcess comes after the bundle has been read back, so only what the parcel carried
        // reaches the restored screen.
        AppDriver.newProcess();
        AddonSelectionScreen addons = Robolectric.buildActivity(AddonSelectionScreen.class).setup(restored).get();
        AppDriver.tapDrawerRow(addons, "Make your own mealbox");
        MakeYourOwnMealBoxActivity myob = AppDriver.follow(addons, MakeYourOwnMealBoxActivity.class);
        assertTrue(AppDriver.texts(AppDriver.shownList(myob)).contains("Base"));
    }

    /** Without a menu (no locality yet, so the server sent none), the screen says the mealbox isn't available. */
    @Test
    public void unavailableWithoutMenu() throws Exception {
        // Launching without picking a locality leaves the app with no menu, and the overlay
        // reports that.
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);
        AppDriver.tapDrawerRow(home, "Make your own mealbox");
        MakeYourOwnMealBoxActivity myob = AppDriver.follow(home, MakeYourOwnMealBoxActivity.class);
        TextView overlay = myob.findViewById(R.id.global_ctv_text_overlay_text);
        assertTrue(overlay.isShown());
        assertEquals("MYOB isn't available at the moment.\nPlease check back later :)", overlay.getText().toString());
    }
}
