/*
 * Tests the navigation drawer and the screens started only from it: Talk to us, Offers, the About
 * sub-screens and the server-defined web page. homeIn launches the app and picks a locality,
 * openDrawer opens the drawer through the toolbar, and tapRow, fromDrawer and fromAbout tap rows
 * and follow the activity each one starts. Failures are simulated by pointing the "yumist.server"
 * system property at a closed loopback port and by clearing the shadow ConnectivityManager's
 * active network; the tests restore both before tapping RETRY. tearDown resets the static session
 * and error texts, which outlive each test's server.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltaren.customViews.FAQCard;
import com.eltaren.customViews.NavDrawerListItem;
import com.eltaren.customViews.OfferCardView;
import com.eltaren.models.NavDrawerItem;
import com.eltaren.models.Offer;
import com.eltaren.models.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** Step 9: the navigation drawer and the screens only it starts (jobs 35, 23, 27 to 31). */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, and tearDown stops it.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // The session lives in static fields, which outlast this test's server
        UserSession.setUserDetails(null, null, null, null);
        UserSession.setToken(null);
        // Going offline replaces these for good
        MyApplication.errorTitle = MyApplication.genericErrorTitle;
        MyApplication.errorSubtitle = MyApplication.tryLaterMessage;
    }

    /** The app from its launcher to the home screen, with the user's locality typed in and picked. */
    static HomeSlidingTab homeIn(String typed) throws Exception {
        // The drawer and its screens are reached from the home screen after a locality has been
        // chosen.
        HomeSlidingTab home = AppDriver.pickLocality(AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class), typed);
        ViewPager tabs = home.findViewById(R.id.screen_vp_pager);
        // The menu tabs are filled only after a locality is selected, so the helper waits for both
        // the selected locality and the pager's adapter.
        AppDriver.waitFor("the menu of " + typed, () -> home.app.selectedLocality != null && tabs.getAdapter() != null);
        return home;
    }

    /** Opens the drawer with the toolbar's menu button, as a user does. */
    static ListView openDrawer(DrawerActivity activity) {
        // clickMenuItem fires the toolbar item the same way a tap on it would.
        shadowOf(activity).clickMenuItem(R.id.action_toggle_nav_drawer);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_dl_root);
        // DrawerLayout moves its drawer from computeScroll, so each poll calls it to advance the
        // slide until the right-hand drawer reports open.
        AppDriver.waitFor("the drawer to open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        return activity.findViewById(R.id.drawer_lv_items);
    }

    /**
     * Titles are read from the adapter's NavDrawerItem objects, not from views, so rows that are
     * scrolled off screen are listed too.
     */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NavDrawerItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the drawer row with this title. */
    static View tapRow(ListView list, String title) {
        // indexOf gives -1 for a title that isn't there, and the assertion catches that.
        int position = rowTitles(list).indexOf(title);
        assertTrue("no drawer row " + title, position >= 0);
        // setSelection scrolls the row into view, and idling lets the list lay it out before its
        // child is looked up.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView holds children only for its visible rows, so the child index is the position
        // minus the first visible position. For example, position 8 with first visible 3 gives
        // child 5.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("drawer row " + title + " not laid out", row);
        // performItemClick with the row view, position and id reaches the list's item-click
        // listener as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** Opens the drawer of this screen, taps the row and follows to the screen it starts. */
    static <T extends Activity> T fromDrawer(DrawerActivity from, String title, Class<T> expected) {
        tapRow(openDrawer(from), title);
        return AppDriver.follow(from, expected);
    }

    /** Opens About in the drawer (it stays open once opened) and taps one of its buttons. */
    static <T extends Activity> T fromAbout(DrawerActivity from, int button, Class<T> expected) {
        ListView list = openDrawer(from);
        // The About row may already be expanded from an earlier call, and tapping it again would
        // collapse it. It is looked up without scrolling, so it is null when off screen, and it is
        // tapped only when it is missing or collapsed.
        NavDrawerListItem about = (NavDrawerListItem) list.getChildAt(rowTitles(list).indexOf("About") - list.getFirstVisiblePosition());
        if (about == null || about.findViewById(R.id.drawer_item_fl_expansion).getVisibility() != View.VISIBLE) {
            about = (NavDrawerListItem) tapRow(list, "About");
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.drawer_item_fl_expansion).getVisibility());
        about.findViewById(button).performClick();
        return AppDriver.follow(from, expected);
    }

    /** Signs in on the login screen a screen asked for, and hands the answer back to that screen. */
    static void signIn(DrawerActivity from, String phone, String password) {
        // Follows to the LoginActivity the screen started, signs in, and returns the login result
        // to the asking screen.
        AppDriver.returnResult(AppDriver.signIn(AppDriver.follow(from, LoginActivity.class), phone, password), from);
    }

    /** The address of a server that isn't there: a loopback port nothing listens on. */
    static String closedServer() throws IOException {
        // Binding port 0 lets the OS choose a free port. try-with-resources closes the socket, so
        // nothing listens on the returned address and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Reads the whole response as UTF-8. The tests use it to check what the server serves at a URL
     * the web view loaded.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Job 35: the drawer lists the screens and the server's rows, and each row opens its screen. */
    @Test
    public void drawerReachesEveryScreen() throws Exception {
        // Typing "Kora" brings up the suggestion that homeIn picks.
        HomeSlidingTab home = homeIn("Kora");
        ListView list = openDrawer(home);
        // Fixed rows come first and the server's own rows follow, in the order the adapter holds
        // them.
        assertEquals(Arrays.asList("Home", "Make your own mealbox", "My orders", "Offers", "Refer a friend",
                "Profile & YumCash", "Notifications", "Talk to us", "About", "What's new"), rowTitles(list));

        // Signed out, the profile screen asks for a login first
        ProfileSettingsActivity profile = fromDrawer(home, "Profile & YumCash", ProfileSettingsActivity.class);
        // Signing in from the profile screen fills the static session, which the next line reads.
        signIn(profile, "9876543210", "asha@123");
        assertEquals("Asha Rao", UserSession.getUserName());

        // Each call opens the drawer on the home screen again and follows the activity the tapped
        // row started.
        fromDrawer(home, "Make your own mealbox", MakeYourOwnMealBoxActivity.class);
        fromDrawer(home, "My orders", ShowMyOrders.class);
        fromDrawer(home, "Refer a friend", ReferralScreen.class);
        fromDrawer(home, "Talk to us", TalkActivity.class);
        fromAbout(home, R.id.about_bb_faq, FAQActivity.class);
        fromAbout(home, R.id.about_bb_map, ServiceArea.class);
        fromAbout(home, R.id.about_bb_legal, LegalActivity.class);
        MiscWebViewActivity page = fromDrawer(home, "What's new", MiscWebViewActivity.class);
        assertEquals("What's new", page.getTitle().toString());
        OffersActivity offers = fromDrawer(home, "Offers", OffersActivity.class);
        // From the offers screen, the Home row leads back to a HomeSlidingTab.
        fromDrawer(offers, "Home", HomeSlidingTab.class);
    }

    /** Job 23: Talk to us shows the server's channels, checks the query form and sends the query to the server. */
    @Test
    public void talkToUsSendsAQuery() throws Exception {
        TalkActivity talk = fromDrawer(homeIn("Kora"), "Talk to us", TalkActivity.class);
        // The loader card is hidden once the contact options have arrived from the server.
        AppDriver.waitFor("the talk options", () -> talk.findViewById(R.id.talk_cv_loader_card).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.talk_cv_email_layout).getVisibility());
        assertEquals("Call us", ((TextView) talk.findViewById(R.id.talk_ctv_call_title)).getText().toString());
        assertEquals("Chat with us", ((TextView) talk.findViewById(R.id.talk_ctv_chat_title)).getText().toString());
        Spinner types = talk.findViewById(R.id.talk_spnr_query_type_selector);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            names.add(String.valueOf(types.getAdapter().getItem(i)));
        }
        // Index 0 is a prompt, not a real query type.
        assertEquals(Arrays.asList("Select query type", "Payment", "Delivery", "Feedback", "My Order"), names);

        // The call card starts ACTION_DIAL, which opens the dialer with the number and does not
        // place the call.
        talk.findViewById(R.id.talk_cv_call_layout).performClick();
        Intent dial = shadowOf(talk).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08040001234", dial.getDataString());
        talk.findViewById(R.id.talk_cv_chat_layout).performClick();
        assertEquals("https://www.foodapp.example/chat", shadowOf(talk).getNextStartedActivity().getDataString());

        EditText name = talk.findViewById(R.id.talk_cet_name);
        EditText email = talk.findViewById(R.id.talk_cet_email);
        EditText message = talk.findViewById(R.id.talk_cet_message);
        View send = talk.findViewById(R.id.talk_rb_submit);
        // Sending with the prompt still selected is refused with a snackbar.
        send.performClick();
        assertEquals("Please select a query type to proceed", AppDriver.snackbarText(talk));
        // Index 2 is the second real type, after the prompt at 0.
        types.setSelection(2);
        name.setText("Asha Rao");
        email.setText("asha@example");
        message.setText("My dal was cold");
        send.performClick();
        // The incomplete email makes the form invalid.
        assertEquals("Please fix errors in the form to send the query", AppDriver.snackbarText(talk));
        email.setText("asha@example.com");
        message.setText("My dal was cold!");
        send.performClick();
        // With a valid email, this message still fails the form's check, and nothing reaches the
        // server.
        assertEquals("Please fix errors in the form to send the query", AppDriver.snackbarText(talk));
        assertTrue(server.getQueries().isEmpty());

        message.setText("My dal was cold, please call me");
        send.performClick();
        // A successful send closes the screen.
        AppDriver.waitFor("the query to be sent", talk::isFinishing);
        JSONObject query = server.getQueries().get(0);
        assertEquals("Asha Rao", query.getString("name"));
        assertEquals("asha@example.com", query.getString("email"));
        assertEquals("My dal was cold, please call me", query.getString("message"));
        // The spinner index 2 is sent as query type "3".
        assertEquals("3", query.getString("query_type"));
        // The toast names the ticket id that the server gave the stored query.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ticket " + query.getString("id")));
    }

    /** Job 27: Offers lists the locality's offers (after a RETRY when opened offline); a card flips and its coupon copies; with none, the empty state. */
    @Test
    public void offersFlipAndCopyTheCoupon() throws Exception {
        // Offers depend on the locality, so this test uses Indiranagar.
        HomeSlidingTab home = homeIn("Indira");
        // Opened offline, the screen offers RETRY; back online, RETRY takes the error away and shows the offers
        String live = System.getProperty("yumist.server");
        // The app reads the server address from this property. Saving it first lets the test
        // restore it before RETRY.
        System.setProperty("yumist.server", closedServer());
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the shadow reports the phone offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OffersActivity offers = fromDrawer(home, "Offers", OffersActivity.class);
        View overlay = offers.findViewById(R.id.global_rl_overlay);
        AppDriver.waitFor("the error", () -> overlay.getVisibility() == View.VISIBLE);
        // The error overlay shows the server-unreachable message.
        assertEquals(MyApplication.serverUnreachableMessage, ((TextView) offers.findViewById(R.id.global_ctv_graphic_overlay_text_top)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("yumist.server", live);
        // RETRY is the overlay's button and loads the offers again.
        offers.findViewById(R.id.graphic_rb_button).performClick();
        RecyclerView list = offers.findViewById(R.id.offer_rv_cards_go_here);
        AppDriver.waitFor("the offers", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(View.GONE, overlay.getVisibility());
        List<String> codes = new ArrayList<>();
        // The codes are read from the adapter's offers field, which holds what was loaded, not
        // just the cards on screen.
        for (Offer offer : ((OffersActivity.OfferAdapter) list.getAdapter()).offers) {
            codes.add(offer.getCopyTag().getCode());
        }
        // The expired MONSOON30 is not offered; FREEDEL is Indiranagar's own
        assertEquals(Arrays.asList("YUM20", "FLAT50", "FIRST100", "FREEDEL"), codes);

        OfferCardView card = (OfferCardView) list.getChildAt(0);
        ViewFlipper faces = card.findViewById(R.id.offer_card_vf_flipper);
        assertEquals("20% OFF", ((TextView) card.findViewById(R.id.offer_card_ctv_discount)).getText().toString());
        // A tap flips the card to its back face, at flipper index 1, where the coupon button is.
        card.performClick();
        assertEquals(1, faces.getDisplayedChild());
        Button coupon = card.findViewById(R.id.offer_card_cb_coupon);
        coupon.performClick();
        ClipboardManager clipboard = (ClipboardManager) offers.getSystemService(Context.CLIPBOARD_SERVICE);
        // The coupon button puts the code on the system clipboard and confirms with a toast.
        assertEquals("YUM20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon copied", ShadowToast.getTextOfLatestToast());
        // A second tap flips the card back to its front, at index 0.
        card.performClick();
        assertEquals(0, faces.getDisplayedChild());

        // Once every coupon has run out, the screen says so
        offers.finish();
        // The server's clock is set to a later instant, after every coupon has expired, so the
        // offers list comes back empty.
        server.setClock(Clock.fixed(Instant.parse("2031-01-01T06:00:00Z"), ZoneId.of("Asia/Kolkata")));
        OffersActivity none = fromDrawer(home, "Offers", OffersActivity.class);
        // The loader disappears once the answer arrives, whether or not it holds any offers.
        AppDriver.waitFor("the answer", () -> none.findViewById(R.id.offer_rl_loader_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.global_rl_overlay).getVisibility());
        assertEquals("Oops, we are all out of offers right now",
                ((TextView) none.findViewById(R.id.global_ctv_graphic_overlay_text_top)).getText().toString());
    }

    /** Job 28: FAQs; a failed load offers RETRY, which shows the server's FAQs; a tap opens an answer. */
    @Test
    public void faqsRetryAndExpand() throws Exception {
        HomeSlidingTab home = homeIn("Kora");
        String live = System.getProperty("yumist.server");
        // Only the server is unreachable at first; the network stays up.
        System.setProperty("yumist.server", closedServer());
        FAQActivity faq = fromAbout(home, R.id.about_bb_faq, FAQActivity.class);
        View overlay = faq.findViewById(R.id.global_rl_overlay);
        AppDriver.waitFor("the error", () -> overlay.getVisibility() == View.VISIBLE);
        Button retry = faq.findViewById(R.id.graphic_rb_button);
        assertEquals("RETRY", retry.getText().toString());

        // Retrying while the phone is offline as well offers RETRY again
        ConnectivityManager connectivity = (ConnectivityManager) faq.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network as well, RETRY fails again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        retry.performClick();
        // faq.loading is cleared when a load attempt ends, whatever the outcome.
        AppDriver.waitFor("the second error", () -> !faq.loading);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The network and the server address are both restored before the final RETRY.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("yumist.server", live);
        retry.performClick();
        RecyclerView list = faq.findViewById(R.id.faq_rv_recycler);
        AppDriver.waitFor("the FAQs", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(View.GONE, overlay.getVisibility());
        // Koramangala's FAQs: all but the one for Powai
        assertEquals(5, list.getAdapter().getItemCount());
        FAQCard card = (FAQCard) list.getChildAt(0);
        assertEquals("Where do you deliver?", ((TextView) card.findViewById(R.id.faq_card_question_field)).getText().toString());
        View answer = card.findViewById(R.id.faq_card_answer_parent);
        // Answers start collapsed.
        assertEquals(View.GONE, answer.getVisibility());
        // A tap on the card's parent view expands its answer.
        card.findViewById(R.id.faq_card_parent).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(((TextView) card.findViewById(R.id.faq_card_answer_field)).getText().toString().startsWith("Koramangala"));
    }

    /** Job 29: each legal card opens its page from the app's site (here the server replacement) and closes again. */
    @Test
    public void legalCardsLoadTheirPages() throws Exception {
        LegalActivity legal = fromAbout(homeIn("Kora"), R.id.about_bb_legal, LegalActivity.class);
        // Idling lets the screen finish its startup work before the cards are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair holds a card and the web view it expands. The three arrays share one index, so
        // cards[i], pages[i] and headings[i] belong together.
        int[][] cards = {{R.id.legal_cv_privacy, R.id.legal_wv_privacy}, {R.id.legal_cv_terms, R.id.legal_wv_terms},
                {R.id.legal_cv_yumcash_terms, R.id.legal_wv_yumcash}};
        String[] pages = {"/PrivacyPolicy.html", "/TermsConditions.html", "/YumCashTerms.html"};
        // fetch returns raw HTML, so the ampersand is written as the entity.
        String[] headings = {"Privacy Policy", "Terms &amp; Conditions", "YumCash Terms"};
        for (int i = 0; i < cards.length; i++) {
            View card = legal.findViewById(cards[i][0]);
            WebView page = legal.findViewById(cards[i][1]);
            // The first click expands the card and loads its page; the second click collapses it.
            card.performClick();
            assertEquals(View.VISIBLE, page.getVisibility());
            String url = shadowOf(page).getLastLoadedUrl();
            // Page URLs are the "yumist.server" address plus the page path.
            assertEquals(System.getProperty("yumist.server") + pages[i], url);
            assertTrue(fetch(url).contains(headings[i]));
            card.performClick();
            assertEquals(View.GONE, page.getVisibility());
        }
    }

    /** Job 30: the service area lists the server's localities and marks the user's. */
    @Test
    public void serviceAreaListsTheLocalities() throws Exception {
        ServiceArea area = fromAbout(homeIn("Indira"), R.id.about_bb_map, ServiceArea.class);
        LinearLayout rows = area.findViewById(R.id.service_area_ll_localities);
        // Localities arrive from the server asynchronously, one TextView row each.
        AppDriver.waitFor("the localities", () -> rows.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // The rows keep the server's order.
        assertEquals(Arrays.asList("Koramangala, Bangalore", "HSR Layout, Bangalore", "Indiranagar, Bangalore", "Powai, Mumbai"), names);
        assertEquals("We deliver to Indiranagar, Bangalore.", ((TextView) area.findViewById(R.id.service_area_ctv_message)).getText().toString());
        assertTrue(area.isSelected());
    }

    /** Job 31: the server's drawer row opens its page in the in-app web view, whose page can toast and close it. */
    @Test
    public void webPageFromTheDrawer() throws Exception {
        HomeSlidingTab home = homeIn("Kora");
        MiscWebViewActivity page = fromDrawer(home, "What's new", MiscWebViewActivity.class);
        assertEquals("What's new", page.getTitle().toString());
        WebView web = page.findViewById(R.id.misc_wv_container);
        String url = shadowOf(web).getLastLoadedUrl();
        // The row's page is loaded from the server address plus its path.
        assertEquals(System.getProperty("yumist.server") + "/pages/whats-new", url);
        assertTrue(fetch(url).contains("Tandoor Tales is now in Koramangala"));
        // JavaScript must be on for the page's script to reach the bridge.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The bridge is registered under the name "android", which the page's script uses.
        MiscWebViewJsBridge bridge = (MiscWebViewJsBridge) shadowOf(web).getJavascriptInterface("android");
        // The page's script hides and shows the loader; WebView calls the bridge's public methods on its own thread
        View loader = page.findViewById(R.id.misc_rl_loader_parent);
        // A one-element array lets the thread's lambda report its failure, since a lambda cannot
        // assign a local variable.
        Throwable[] failed = new Throwable[1];
        for (String call : new String[] {"hideLoader", "showLoader"}) {
            // Each method is called by reflection on a new thread, as WebView calls the bridge off
            // the main thread. Any exception, such as one from touching views off the main thread,
            // is captured.
            Thread script = new Thread(() -> { try { MiscWebViewJsBridge.class.getMethod(call).invoke(bridge); } catch (Throwable e) { failed[0] = e; } });
            script.start();
            // join makes the call finish before the main looper runs what it posted.
            script.join();
            // Idling the main looper for a second runs the work the bridge posted, including any
            // delayed work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(call, null, failed[0]);
            // The loader is shown only after showLoader, and hidden after hideLoader.
            assertEquals(call, call.equals("showLoader"), loader.isShown());
        }
        bridge.showToast("Saved for later");
        assertEquals("Saved for later", ShadowToast.getTextOfLatestToast());
        bridge.closeActivity();
        // closeActivity finishes the web view screen.
        assertTrue(page.isFinishing());

        // Without a page to show, the screen closes at once
        MiscWebViewActivity empty = Robolectric.buildActivity(MiscWebViewActivity.class, new Intent(home, MiscWebViewActivity.class)).setup().get();
        // Started with an intent that names no page, the screen finishes during setup.
        assertTrue(empty.isFinishing());
    }
}
