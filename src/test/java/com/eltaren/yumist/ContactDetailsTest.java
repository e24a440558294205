/*
 * Drives the app under Robolectric from the home screen to the contact-details step of checkout,
 * against a local API server that is started before each test and stopped after it. toAddons picks
 * a locality, adds a dish and a time slot, and lands on the add-ons screen. signInToDetails goes
 * on through the login screen that the add-ons screen starts and hands its result back, which
 * opens the details screen. proceed taps the cart's shared proceed button and drains the main
 * looper. The tests then read the result through static state: the cart's address, the user
 * session and the shared preferences.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaren.customViews.DishView;
import com.eltaren.customViews.RoundButton;
import com.eltaren.customViews.TimeSlotPickerDialog;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Cart;
import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 9: contact details and the delivery address, after signing in on the way to ordering. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    /**
     * The local API server that the app under test talks to; each test gets its own instance.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started anew for every test and stopped in tearDown, so no test talks to another test's
        // server.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home in the given locality, a dish in the cart, the proceed button and a slot: on to the add-ons screen. */
    static AddonSelectionScreen toAddons(String typed, String locality, String dish) throws Exception {
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), typed, locality);
        // The dish appears only after the menu for the picked locality has loaded, so the helper
        // polls for its label instead of looking it up once.
        AppDriver.waitFor("the menu", () -> AppDriver.viewWithText(home.getWindow().getDecorView(), dish) != null);
        View card = AppDriver.viewWithText(home.getWindow().getDecorView(), dish);
        // viewWithText finds the dish's label, not its card, so the loop climbs the parents until
        // it reaches the enclosing DishView; plusButton then searches the whole card.
        while (!(card instanceof DishView)) {
            card = (View) card.getParent();
        }
        // The main looper is drained after the click so that the cart updates it posted have run
        // before the proceed button is used.
        plusButton(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        YumistCart.getProceedButton().performClick();
        // Proceeding from the cart opens the time-slot dialog, and pressing its button accepts the
        // slot it shows.
        AppDriver.shownDialog(TimeSlotPickerDialog.class).findViewById(R.id.slotpicker_rb_button).performClick();
        return AppDriver.follow(home, AddonSelectionScreen.class);
    }

    /** A dish card's "+" button: the last round button of its price panel. */
    static View plusButton(View view) {
        // Depth-first search in which a later child's result replaces an earlier one, so the last
        // RoundButton in child order wins. For a panel with children [minus RoundButton, count
        // TextView, plus RoundButton], the loop finds minus, keeps minus when the TextView gives
        // null, then takes plus. A RoundButton with its own RoundButton descendants gives way to
        // them.
        View found = view instanceof RoundButton ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View last = plusButton(((ViewGroup) view).getChildAt(i));
                found = last != null ? last : found;
            }
        }
        return found;
    }

    /** Proceeds from the add-ons screen, signs in where the app asks, and follows on to the contact details. */
    static UserDetailsScreen signInToDetails(AddonSelectionScreen addons, String phone, String password) {
        YumistCart.getProceedButton().performClick();
        LoginActivity login = AppDriver.follow(addons, LoginActivity.class);
        // The login screen must carry the class name of the screen to open after login in its
        // "post_login_activity" extra; this proves the add-ons screen asked for the details
        // screen.
        assertEquals(UserDetailsScreen.class.getName(), login.getIntent().getStringExtra("post_login_activity"));
        AppDriver.signIn(login, phone, password);
        // Under Robolectric the login result is not delivered on its own, so it is handed back to
        // the add-ons screen, which then starts the details screen.
        AppDriver.returnResult(login, addons);
        return AppDriver.follow(addons, UserDetailsScreen.class);
    }

    /**
     * Taps proceed and drains the main looper, so any toast or started activity is in place before
     * the caller's assertions.
     */
    static void proceed() {
        YumistCart.getProceedButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsAndAddressGoOnToReview() throws Exception {
        AddonSelectionScreen addons = toAddons("HSR", "HSR Layout, Bangalore", "Rajma Chawal Box");
        UserDetailsScreen details = signInToDetails(addons, "9876543210", "asha@123");
        TextView name = details.findViewById(R.id.cout_cet_field_name);
        TextView email = details.findViewById(R.id.cout_cet_field_email);
        TextView mobile = details.findViewById(R.id.cout_cet_field_mobile);
        // The three fields come pre-filled from the signed-in account.
        assertEquals("Asha Rao", name.getText().toString());
        assertEquals("asha@example.com", email.getText().toString());
        assertEquals("9876543210", mobile.getText().toString());
        RecyclerView list = details.findViewById(R.id.address_rc_card_container);
        // Saved addresses load asynchronously; the test waits until both cards are shown.
        AppDriver.waitFor("the saved addresses", () -> AddressTest.cards(list).size() == 2);
        // A selection list: the first card is marked as selected, and there is no delete here.
        View home = AddressTest.card(list, "Home");
        assertEquals(View.VISIBLE, home.findViewById(R.id.address_v_selected).getVisibility());
        assertTrue(home.findViewById(R.id.address_v_selected).isSelected());
        assertEquals(View.GONE, home.findViewById(R.id.address_rob_open_delete).getVisibility());

        // The checks run as the user types; the proceed button says what is missing.
        name.setText("Asha 2");
        // Validation runs on each text change: a digit in the name sets an error on the field at
        // once.
        assertEquals("Please enter only characters and spaces", name.getError());
        // With the name invalid, proceeding shows a toast and goes no further.
        proceed();
        assertEquals("Hey, didn't get your name there", ShadowToast.getTextOfLatestToast());
        name.setText("Asha R Rao");
        assertEquals(null, name.getError());
        email.setText("asha@example");
        assertEquals("Please enter a valid email", email.getError());
        proceed();
        assertEquals("Uh-oh! We'll need your email as well", ShadowToast.getTextOfLatestToast());
        email.setText("asha.rao@example.com");
        assertEquals(null, email.getError());

        // The office lies in another zone than the cart's locality.
        AddressTest.touch(AddressTest.card(list, "Office"));
        // Selection is exclusive: touching the office card selects it and clears the mark on the
        // home card.
        assertTrue(AddressTest.card(list, "Office").findViewById(R.id.address_v_selected).isSelected());
        assertFalse(home.findViewById(R.id.address_v_selected).isSelected());
        proceed();
        assertEquals("Please select an address in 'HSR Layout, Bangalore'\nor select another locality at home.", ShadowToast.getTextOfLatestToast());
        // The rejected proceed starts no activity.
        assertEquals(null, shadowOf(details).peekNextStartedActivity());

        // Home is selected again, so the next proceed can pass the locality check.
        AddressTest.touch(home);
        // Turned (recreated), the screen proceeds with the form it shows
        details.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation `details` is the destroyed instance, so the new one is fetched through
        // DrawerActivity.getInstance.
        UserDetailsScreen turned = (UserDetailsScreen) DrawerActivity.getInstance();
        RecyclerView turnedList = turned.findViewById(R.id.address_rc_card_container);
        AppDriver.waitFor("the addresses again", () -> AddressTest.cards(turnedList).size() == 2);
        proceed();
        assertEquals(ReviewOrderActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        // Proceeding stores the selected home address in the static Cart.currentAddress.
        assertEquals("Flat 204, Lakeview Apartments, 5th Cross", Cart.currentAddress.address);
        assertEquals("Asha R Rao", UserSession.getUserName());
        // Shared preferences are looked up per application and name, so reading them through the
        // old instance still shows the saved email.
        assertEquals("asha.rao@example.com", details.getSharedPreferences("prefs", 0).getString("user_email", null));
    }

    @Test
    public void focusingTheMobileNumberAsksToLogOut() throws Exception {
        AddonSelectionScreen addons = toAddons("Kora", "Koramangala, Bangalore", "Rajma Chawal Box");
        UserDetailsScreen details = signInToDetails(addons, "9876543210", "asha@123");
        // The token is kept so the test can later check that the server no longer accepts it.
        String token = UserSession.getToken();
        TextView mobile = details.findViewById(R.id.cout_cet_field_mobile);

        // Focusing the mobile field does not allow editing; it opens a dialog warning that a new
        // number needs a fresh login.
        mobile.requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.viewWithText(dialog.getWindow().getDecorView(), "You will have to login again with your new number") != null);
        AppDriver.tapText(dialog.getWindow().getDecorView(), "Cancel");
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog, takes the focus away and leaves the session verified.
        assertFalse(mobile.hasFocus());
        assertTrue(UserSession.isUserVerified());

        mobile.requestFocus();
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Logout");
        LoginActivity login = AppDriver.follow(details, LoginActivity.class);
        assertFalse(UserSession.isUserVerified());
        // After logout the server rejects an address request made with the old token.
        assertFalse(AppDriver.ask("/v2/user/address", token).getBoolean("success"));

        // Logged in again with another number, the details are that account's.
        AppDriver.signIn(login, "9123456780", "ravi@123");
        // The login result goes back to the details screen, which then reloads the form for the
        // second account.
        AppDriver.returnResult(login, details);
        assertEquals("9123456780", mobile.getText().toString());
        assertEquals("Ravi Kumar", ((TextView) details.findViewById(R.id.cout_cet_field_name)).getText().toString());
        RecyclerView list = details.findViewById(R.id.address_rc_card_container);
        // Only the second account's single address remains; the cards list's string form is
        // compared whole.
        AppDriver.waitFor("Ravi's addresses", () -> AddressTest.cards(list).toString().equals("[Home: 12, 27th Main, Sector 2]"));
    }
}
