/*
 * Follows a cart from the home menu through the delivery slot picker to the add-on screen and on
 * to the sign-in hand-off. Each test edits the seed data first and then starts the server with a
 * frozen clock, so setUp only resets the app process and each test calls startServer itself.
 * proceedWithDish puts one dish in the cart and taps proceed. The app then loads the slots and
 * shows either the picker or, when none are open, a message.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltaren.customViews.DishView;
import com.eltaren.customViews.DishViewCompact;
import com.eltaren.customViews.RoundButton;
import com.eltaren.customViews.TimeSlotPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** Job 7: the cart's proceed button loads the delivery slots; a chosen slot leads to the add-ons, and on to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SlotAndAddonsTest {

    /**
     * Assigned by startServer inside each test rather than in setUp, since each test edits the
     * seed data first.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Only a fresh app process here; the server waits for the test's own seed data edit.
        AppDriver.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server replacement (with the seed data edited), its clock at 9 in the morning: all of today's slots are open. */
    private void startServer(AppDriver.DataEdit edit) throws Exception {
        server = AppDriver.startServer(edit);
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        // Today's date in India time at 9:00, frozen. Slots close an hour before they start, so
        // 12:00, closing at 11:00, and every later slot are open.
        server.setClock(Clock.fixed(LocalDate.now(zone).atTime(9, 0).atZone(zone).toInstant(), zone));
    }

    /** Home in Koramangala with a paneer butter masala in the cart, and the cart's proceed button tapped. */
    private static HomeSlidingTab proceedWithDish() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        DishView paneer = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Butter Masala");
        List<RoundButton> buttons = AppDriver.findAll(paneer, RoundButton.class);
        // Of the row's RoundButtons, in the order findAll returns them, the last is the one that
        // adds the dish.
        buttons.get(buttons.size() - 1).performClick();
        // Proceed on home starts the slot loading; the tests then read the picker or the toast
        // that follows.
        home.findViewById(R.id.global_fab_proceed).performClick();
        return home;
    }

    private static Dialog slotPicker() {
        return AppDriver.shownDialog(TimeSlotPickerDialog.class);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void slotThenAddonsThenSignIn() throws Exception {
        startServer(data -> { });
        HomeSlidingTab home = proceedWithDish();
        Dialog picker = slotPicker();
        // The title ends with today's date, which changes from day to day, so only its prefix is
        // compared.
        assertTrue(text(picker, R.id.slotpicker_btv_title).startsWith("Select delivery slot for Today, "));
        assertEquals("Pick a delivery slot. Slots close an hour before they start.", text(picker, R.id.slotpicker_ctv_message));
        // The seekbar's two ends are labelled with the first slot's start, 12:00 PM, and the last
        // slot's end, 9:00 PM.
        assertEquals("12:00 PM", text(picker, R.id.slotpicker_ctv_start_time));
        assertEquals("9:00 PM", text(picker, R.id.slotpicker_ctv_end_time));
        assertEquals("Lunch, 12:00 PM - 12:30 PM", text(picker, R.id.slotpicker_ctv_current_slot));
        // The user slides to the next slot and confirms it
        ((SeekBar) picker.findViewById(R.id.slotpicker_sb_seekbar)).setProgress(1);
        // Moving the seekbar updates the slot text before any confirm; progress 1 is the second
        // half-hour slot.
        assertEquals("Lunch, 12:30 PM - 1:00 PM", text(picker, R.id.slotpicker_ctv_current_slot));
        picker.findViewById(R.id.slotpicker_rb_button).performClick();
        assertFalse(picker.isShowing());

        // The add-ons that go with the cart's kitchen (Tandoor Tales' naan and lassi are left out), added like dishes
        AddonSelectionScreen addons = AppDriver.follow(home, AddonSelectionScreen.class);
        for (String tab : new String[] {"Sides", "Sweets", "Drinks"}) {
            assertTrue(tab, AppDriver.viewWithText(addons.getWindow().getDecorView(), tab) != null);
        }
        DishViewCompact raita = AppDriver.scrollToRow(AppDriver.shownList(addons), DishViewCompact.class, "Boondi Raita");
        raita.findViewById(R.id.dish_compact_rb_plus).performClick();
        assertEquals("1", ((TextView) raita.findViewById(R.id.dish_compact_ctv_quantity)).getText().toString());
        // The cart count of 2 is the dish plus the raita, so an add-on counts like a dish.
        assertEquals("2", ((TextView) addons.findViewById(R.id.global_ctv_cart_count)).getText().toString());
        AppDriver.showTab(addons, "Drinks");
        // The other kitchen's lassi is absent from the drinks tab.
        assertNull(AppDriver.viewWithText(addons.getWindow().getDecorView(), "Sweet Lassi"));

        // The cart shows the delivery time and both dishes
        addons.findViewById(R.id.global_ib_show_cart).performClick();
        // The cart panel does not show at once, so it is waited for before its texts are read.
        AppDriver.waitFor("the cart", () -> addons.findViewById(R.id.global_ll_cart_list).isShown());
        assertEquals(Arrays.asList("Delivery time", "Lunch, 12:30 PM - 1:00 PM"), AppDriver.texts(addons.findViewById(R.id.global_ll_selected_slot_parent)));
        List<String> rows = AppDriver.texts(addons.findViewById(R.id.global_ll_cart_list_content));
        // Four texts, each dish name followed by its quantity, which is why a quantity is read at
        // the index after its name.
        assertEquals(4, rows.size());
        assertEquals("1", rows.get(rows.indexOf("Paneer Butter Masala") + 1));
        assertEquals("1", rows.get(rows.indexOf("Boondi Raita") + 1));

        // Signed out, proceeding asks to sign in first, then goes on to the contact details
        addons.findViewById(R.id.global_fab_proceed).performClick();
        Intent login = shadowOf(addons).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen learns where to go after sign-in from the post_login_activity extra.
        assertEquals(UserDetailsScreen.class.getName(), login.getStringExtra("post_login_activity"));
    }

    @Test
    public void noAddonsSaysSo() throws Exception {
        // With screen "2" removed from the seed data, the add-on screen has nothing to list.
        startServer(data -> data.getJSONObject("screens").remove("2"));
        HomeSlidingTab home = proceedWithDish();
        // Confirms the first slot without moving the seekbar.
        slotPicker().findViewById(R.id.slotpicker_rb_button).performClick();
        AddonSelectionScreen addons = AppDriver.follow(home, AddonSelectionScreen.class);
        assertEquals("Oops! No addons available at present\nPlease proceed with your current order while we add some.",
                ((TextView) addons.findViewById(R.id.global_ctv_text_overlay_text)).getText().toString());
        assertTrue(addons.findViewById(R.id.global_ctv_text_overlay_text).isShown());
    }

    @Test
    public void noSlotsSaysSo() throws Exception {
        // With slot_days at 0 the server has no slots to offer.
        startServer(data -> data.put("slot_days", 0));
        HomeSlidingTab home = proceedWithDish();
        // The message arrives as a toast once the server answers, so it is waited for.
        AppDriver.waitFor("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No slots are open right now. Please check back soon.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimeSlotPickerDialog);
        // No picker opens, and proceed stays enabled so the user can try again.
        assertTrue(home.findViewById(R.id.global_fab_proceed).isEnabled());
    }
}
