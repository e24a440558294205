/*
 * Checks how the app starts: the manifest's application class, the reset of the daily promo-dialog
 * counter in shared preferences, and the hand-off from Splash to home with and without a location
 * fix. Each test gets its own server replacement, started in setUp and stopped in tearDown.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.eltaren.customViews.DishView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job 1: the app starts from its manifest, shows Splash, and opens the home screen after the location timeout or a location fix. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashOpensHomeScreen() throws Exception {
        // The application object comes from the manifest, so this confirms the manifest names
        // MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Last started on an earlier day, when the promo dialog had shown twice
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // commit writes at once, so Splash reads these values when it launches on the next line.
        prefs.edit().putString("prev_date", "01-01-2020").putInt("dialog_shown_val", 2).commit();
        Activity splash = AppDriver.launch();
        assertEquals(Splash.class, splash.getClass());
        // The day's count starts again, and today is kept as the day it counts for
        assertEquals(0, prefs.getInt("dialog_shown_val", -1));
        // Today in the same dd-MM-yyyy form the test stored above.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), prefs.getString("prev_date", ""));
        HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
        // Splash finishes itself once home starts, so Back does not return to it.
        assertTrue(splash.isFinishing());
        // No location fix here: the server answers for the unknown position, and home asks for a locality.
        TextView message = home.findViewById(R.id.home_ctv_location_message);
        // Waited for because the answer arrives after the request; only the word is checked, not
        // the whole message.
        AppDriver.waitFor("the server's answer", () -> message.getText().toString().contains("deliver"));
    }

    /** Job 1 with a location fix: home shows the menu of the nearest locality in tabs, with sections, dishes and sold-out overlays. */
    @Test
    public void locationFixShowsMenuOfNearestLocality() throws Exception {
        // A fix in Koramangala
        Splash splash = AppDriver.launchWithLocationFix(12.9340, 77.6250);
        HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
        // A dish name appearing is the sign that the menu has loaded.
        AppDriver.waitFor("the menu", () -> AppDriver.viewWithText(home.getWindow().getDecorView(), "Rajma Chawal Box") != null);
        // Tab names and section titles are checked together.
        for (String tab : new String[] {"Meals", "Tandoor", "Sweets & Drinks", "Home-style meals from Yum Kitchen", "Mealboxes", "Complete meals, ready to eat"}) {
            assertNotNull(tab, AppDriver.viewWithText(home.getWindow().getDecorView(), tab));
        }
        // A dish in stock must not carry the overlay, so the sold-out check is not simply true for
        // every row.
        assertFalse(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Butter Masala")));
        // Egg curry has no stock in Koramangala's zone
        assertTrue(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Egg Curry")));
    }
}
