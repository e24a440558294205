/*
 * Robolectric tests of the saved-address screens against a local ApiServer started for each test.
 * The first test goes from home through the drawer, the profile and a login into the list. It then
 * adds, edits and deletes addresses, checking each change both in the list's cards and in the
 * addresses the server stores. The second test opens the list signed out and checks that it shows
 * the empty state without asking the server. The static helpers read cards, find a card by
 * nickname, tap a view with real touch events and count the tracked card selections.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.eltaren.customViews.AddressListItem;
import com.eltaren.models.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Job 10: the saved addresses, from the profile screen: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Started fresh for each test and stopped after it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** "nickname: address" of each card, in order. */
    static List<String> cards(RecyclerView list) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.address_ctv_nickname)).getText() + ": "
                    + ((TextView) card.findViewById(R.id.address_ctv_address)).getText());
        }
        return cards;
    }

    /**
     * Returns the first card whose nickname text equals the one given. A miss fails with the list
     * of cards that are shown.
     */
    static AddressListItem card(RecyclerView list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (nickname.contentEquals(((TextView) card.findViewById(R.id.address_ctv_nickname)).getText())) {
                return (AddressListItem) card;
            }
        }
        throw new AssertionError("no card " + nickname + " in " + cards(list));
    }

    /** A finger's tap on the view, scrolled into sight first: down and up at its centre, through the screen's window. */
    static void touch(View view) {
        // Asks the parents to scroll the whole view into sight, then runs the main looper for 100
        // ms so the scroll settles before the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        // Window coordinates, because the events are dispatched to the root view, not to the view
        // itself.
        view.getLocationInWindow(at);
        // For a 200 by 100 view at window position (40, 300), the tap lands at (140, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, which makes a short tap rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted, such as the click handler, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray savedAddresses() throws Exception {
        // The address list the server keeps for the signed-in user, fetched with the session
        // token.
        return AppDriver.ask("/v2/user/address", UserSession.getToken()).getJSONObject("data").getJSONArray("address");
    }

    /** How many times a card has been selected, as the app tracks it. */
    static long selections() {
        // Counts the sent tracker hits whose event action is "Select address".
        return MyApplication.getTracker().getSentHits().stream().filter(hit -> "Select address".equals(hit.get("&ea"))).count();
    }

    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);
        // The locality picked here is the one the add form must start with.
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), "Kora", "Koramangala, Bangalore");
        AppDriver.tapDrawerRow(home, "Profile & YumCash");
        ProfileSettingsActivity profile = AppDriver.follow(home, ProfileSettingsActivity.class);
        // The profile, while signed out, opens login; the login result is then handed back to it.
        LoginActivity login = AppDriver.follow(profile, LoginActivity.class);
        AppDriver.signIn(login, "9876543210", "asha@123");
        AppDriver.returnResult(login, profile);

        AppDriver.tapText(profile.getWindow().getDecorView(), "Saved addresses");
        AddressScreen screen = AppDriver.follow(profile, AddressScreen.class);
        RecyclerView list = screen.findViewById(R.id.address_rc_card_container);
        // Both saved addresses must be laid out before the cards are read.
        AppDriver.waitFor("the saved addresses", () -> cards(list).size() == 2);
        assertEquals("[Home: Flat 204, Lakeview Apartments, 5th Cross, Office: 4th Floor, Prestige Tech Park]", cards(list).toString());
        // The baseline is taken now, since earlier steps may already have sent hits.
        long selections = selections();
        touch(card(list, "Office"));
        // A plain tap on a card counts as one selection.
        assertEquals(selections + 1, selections());

        // Add: the menu's add action opens the form, with the locality picked at home.
        shadowOf(screen).clickMenuItem(R.id.action_add_address);
        AddEditAddressScreen add = AppDriver.follow(screen, AddEditAddressScreen.class);
        assertEquals("Add Address", add.getTitle().toString());
        TextView nickname = add.findViewById(R.id.address_field_nickname);
        TextView address = add.findViewById(R.id.address_field_address);
        AutoCompleteTextView locality = add.findViewById(R.id.address_field_locality);
        View submit = add.findViewById(R.id.address_field_submit);
        assertEquals("Koramangala, Bangalore", locality.getText().toString());
        nickname.setText("Parents");
        // "@" is outside the allowed characters, so the field shows its error and submit stays
        // disabled.
        address.setText("12, 3rd Main @ Block A");
        assertEquals("Addresses may include alphabets, numbers and symbols (commas, hyphens, slashes, brackets)", address.getError());
        assertFalse(submit.isEnabled());
        address.setText("12, 3rd Main (Block A)");
        assertEquals(null, address.getError());
        assertTrue(submit.isEnabled());
        // A locality typed over the picked one counts only once it is picked from the suggestions
        locality.setText("Indiranagar");
        assertFalse(submit.isEnabled());
        AppDriver.pickSuggestion(locality, "Indi", "Indiranagar, Bangalore");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // With every field valid, submit still refuses until an address type is chosen.
        assertEquals("Pleas select address type i.e. Home/Office/Other", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.radio_other).performClick();
        // Now saved; the form closes itself once the server answers.
        submit.performClick();
        AppDriver.waitFor("the address to be saved", add::isFinishing);
        assertEquals("Address saved", ShadowToast.getTextOfLatestToast());
        AppDriver.backTo(add, screen);
        AppDriver.waitFor("the new address in the list", () -> cards(list).size() == 3);
        assertTrue(cards(list).toString(), cards(list).contains("Parents: 12, 3rd Main (Block A)"));
        // The new address comes last, at index 2, after the two already saved.
        JSONObject saved = savedAddresses().getJSONObject(2);
        assertEquals("Parents", saved.getString("address_name"));
        // The Other radio button is stored as type 3.
        assertEquals(3, saved.getInt("type"));
        assertEquals("Indiranagar, Bangalore", saved.getJSONObject("locality").getString("display_name"));

        // Edit: touching a card's edit icon opens that card's address in the form, without selecting the card.
        touch(card(list, "Parents").editButton);
        assertEquals(selections + 1, selections());
        AddEditAddressScreen edit = AppDriver.follow(screen, AddEditAddressScreen.class);
        assertEquals("Edit Address", edit.getTitle().toString());
        TextView editAddress = edit.findViewById(R.id.address_field_address);
        assertEquals("12, 3rd Main (Block A)", editAddress.getText().toString());
        assertEquals("Indiranagar, Bangalore", ((TextView) edit.findViewById(R.id.address_field_locality)).getText().toString());
        editAddress.setText("12, 3rd Main (Block B)");
        // Only the address text changes; the checks below confirm on the server that the nickname
        // survives the update.
        edit.findViewById(R.id.address_field_submit).performClick();
        AppDriver.waitFor("the address to be updated", edit::isFinishing);
        AppDriver.backTo(edit, screen);
        AppDriver.waitFor("the changed address in the list", () -> cards(list).contains("Parents: 12, 3rd Main (Block B)"));
        assertEquals("12, 3rd Main (Block B)", savedAddresses().getJSONObject(2).getString("address"));
        assertEquals("Parents", savedAddresses().getJSONObject(2).getString("address_name"));

        // Delete, after the confirm dialog.
        assertEquals(View.VISIBLE, card(list, "Office").deleteButton.getVisibility());
        touch(card(list, "Office").deleteButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Are you sure you want to delete this address?", message.getText().toString());
        // The confirm text must use the app's light font, not the dialog's default.
        assertEquals("fonts/gotham_light.otf", shadowOf(message.getTypeface()).getFontDescription().getFamilyName());
        AppDriver.tapText(dialog.getWindow().getDecorView(), "Yes");
        // The list drops the card first; the server's copy is waited for separately.
        AppDriver.waitFor("the card to go", () -> cards(list).size() == 2);
        assertEquals("[Home: Flat 204, Lakeview Apartments, 5th Cross, Parents: 12, 3rd Main (Block B)]", cards(list).toString());
        AppDriver.waitFor("the server to delete it", () -> {
            // Wrapped because the waitFor condition can't throw the checked exception that
            // savedAddresses declares.
            try {
                return savedAddresses().length() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void signedOutNoAddressYet() throws Exception {
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);
        AppDriver.tapDrawerRow(home, "Profile & YumCash");
        ProfileSettingsActivity profile = AppDriver.follow(home, ProfileSettingsActivity.class);
        // Signed out, the profile asks for a login once the server has refused it; tapped before,
        // its saved-addresses button opens them signed out.
        AppDriver.tapText(profile.getWindow().getDecorView(), "Saved addresses");
        // Other activities may have been started first, so queued intents are skipped until the
        // one for AddressScreen.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(AddressScreen.class.getName())) {
            intent = shadowOf(profile).getNextStartedActivity();
        }
        List<String> asked = new ArrayList<>();
        ((MyApplication) RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(request.getUrl());
        });
        // The screen is built from the same intent the profile started it with.
        AddressScreen screen = Robolectric.buildActivity(AddressScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.address_ll_no_address_yet).getVisibility());
        assertTrue(AppDriver.viewWithText(screen.getWindow().getDecorView(), "No saved addresses yet.\nYour addresses will show up here once you order.") != null);
        // Adding is disabled while signed out.
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_add_address).isEnabled());
        // No addresses are asked for signed out, so neither a retry view nor a login covers this state
        assertFalse(asked.toString(), asked.toString().contains("/v2/user/address"));

        // Turned (recreated), back still closes the screen
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity object, so the new one is fetched through
        // DrawerActivity.getInstance.
        AddressScreen turned = (AddressScreen) DrawerActivity.getInstance();
        turned.onBackPressed();
        assertTrue(turned.isFinishing());
    }
}
