/*
 * Covers the home screen's choice of locality and the menu it loads. With GPS off, the app shows
 * an alert that opens location settings. Picking localities from the suggestions sets the selected
 * locality and reloads the tabs and stock for it. Browsing checks tab paging, a dish description
 * shown on an image tap, and a menu card that opens a generic menu screen. A screen the server
 * left out shows an empty state whose button leads home.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaren.customViews.ByobCardView;
import com.eltaren.customViews.DishView;
import com.eltaren.customViews.YumistAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Jobs 2 and 3: pick the delivery locality on the home screen, and browse the menu it loads. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 2: with location services off, home says so; a locality picked from the server's list loads its menu. */
    @Test
    public void pickLocalityLoadsItsMenu() throws Exception {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Must be set before launch, because the alert is read as the latest dialog right after
        // home opens.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YumistAlertDialog && dialog.isShowing());
        assertEquals("Location services disabled", ((TextView) dialog.findViewById(R.id.alert_btv_title)).getText().toString());
        dialog.findViewById(R.id.alert_rb_button).performClick();
        // The button starts the location settings intent and closes the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // The locality field suggests the server's localities; Powai's zone has no Tandoor kitchen
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), "Pow", "Powai, Mumbai");
        MyApplication app = (MyApplication) home.getApplication();
        // The selected locality lives on the application object, so its id shows that the pick
        // took effect, whatever the state of the menu load.
        assertEquals("4", app.selectedLocality.id);
        // The wait ends when a Meals text appears. Tandoor's absence is asserted only afterwards,
        // since before the load it would pass trivially.
        AppDriver.waitFor("Powai's menu", () -> AppDriver.viewWithText(home.getWindow().getDecorView(), "Meals") != null);
        assertNotNull(AppDriver.viewWithText(home.getWindow().getDecorView(), "Sweets & Drinks"));
        assertNull(AppDriver.viewWithText(home.getWindow().getDecorView(), "Tandoor"));
        // The same dish is sold out in one locality and available in the other, so stock must be
        // reloaded when the locality changes.
        assertTrue(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Chicken Curry")));

        // Another locality reloads the menu for it
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), "Indi", "Indiranagar, Bangalore");
        assertEquals("3", app.selectedLocality.id);
        AppDriver.waitFor("Indiranagar's menu", () -> AppDriver.viewWithText(home.getWindow().getDecorView(), "Tandoor") != null);
        assertFalse(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Chicken Curry")));
    }

    /** Job 3: tabs, a dish's description, and a menu card opening its screen with title and subtitle. */
    @Test
    public void browseTabsDescriptionAndCard() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");

        AppDriver.showTab(home, "Tandoor");
        // Tandoor is the second tab, index 1, in Koramangala's menu.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.screen_vp_pager)).getCurrentItem());
        DishView tikka = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Tikka");
        // The description lies over the dish's image until the user taps the image
        TextView description = null;
        // The description is found by its text prefix among the row's text views. If none matches,
        // it stays null and the visibility check fails with a NullPointerException.
        for (TextView text : AppDriver.findAll(tikka, TextView.class)) {
            if (text.getText().toString().startsWith("Char-grilled")) {
                description = text;
            }
        }
        assertEquals(View.INVISIBLE, description.getVisibility());
        // The image is taken as the first child of the row's first child, which ties the test to
        // the dish row's layout.
        View image = ((ViewGroup) tikka.getChildAt(0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap; both events carry the
        // down time as the gesture's start.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        assertEquals(View.VISIBLE, description.getVisibility());
        // The shown text joins the description and the portion size on two lines.
        assertEquals("Char-grilled paneer with peppers and onion\n6 pcs", description.getText().toString());

        ByobCardView card = AppDriver.scrollToRow(AppDriver.shownList(home), ByobCardView.class, "Curries & Naans");
        card.performClick();
        GenericMenuActivity screen = AppDriver.follow(home, GenericMenuActivity.class);
        // The card passes its screen id as the screen_id extra, and the title and subtitle come
        // from that screen's data.
        assertEquals("5", screen.getIntent().getStringExtra("screen_id"));
        assertEquals("Curries & Naans", screen.getTitle().toString());
        assertEquals("Tandoor Tales", ((TextView) screen.findViewById(R.id.actionbar_ctv_subtitle)).getText().toString());
        AppDriver.scrollToRow(AppDriver.shownList(screen), DishView.class, "Butter Chicken");
        AppDriver.scrollToRow(AppDriver.shownList(screen), DishView.class, "Garlic Naan");
    }

    /**
     * Job 3: a screen the server didn't send (Tandoor Tales' curries, which don't deliver to Powai), opened as a menu card
     * opens it (TabbedScreenActivity.createIntent), shows that there is nothing, and its button goes home.
     */
    @Test
    public void screenWithoutTabsLeadsHome() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Pow", "Powai, Mumbai");
        // The intent is started directly because Powai's menu holds no card for screen 5.
        home.startActivity(TabbedScreenActivity.createIntent(home, "5"));
        GenericMenuActivity screen = AppDriver.follow(home, GenericMenuActivity.class);
        assertNotNull(AppDriver.viewWithText(screen.getWindow().getDecorView(), "Uh-oh! Nothing to show here"));
        assertNotNull(AppDriver.viewWithText(screen.getWindow().getDecorView(), "Head home for some Yum"));
        AppDriver.viewWithText(screen.getWindow().getDecorView(), "Keep it Yum").performClick();
        Intent home2 = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeSlidingTab.class.getName(), home2.getComponent().getClassName());
        // CLEAR_TOP sends the user back to the home screen already in the task instead of stacking
        // a new one.
        assertTrue((home2.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
