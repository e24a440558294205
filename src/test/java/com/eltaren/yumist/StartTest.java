package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.eltaren.customViews.DishView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job 1: the app starts from its manifest, shows Splash, and after the location timeout opens the home screen. */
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
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity splash = AppDriver.launch();
        assertEquals(Splash.class, splash.getClass());
        HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
        assertTrue(splash.isFinishing());
        // No location fix here: the server answers for the unknown position, and home asks for a locality.
        TextView message = home.findViewById(R.id.home_ctv_location_message);
        AppDriver.waitFor("the server's answer", () -> message.getText().toString().contains("deliver"));
    }

    /** Job 1 with a location fix: home shows the menu of the nearest locality in tabs, with sections, dishes and sold-out overlays. */
    @Test
    public void locationFixShowsMenuOfNearestLocality() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Splash splash = (Splash) AppDriver.launch();
        // The fused location provider (Google Play services, not here) reports a fix in Koramangala
        Location fix = new Location("fused");
        fix.setLatitude(12.9340);
        fix.setLongitude(77.6250);
        fix.setAccuracy(12);
        splash.locationHelper.onLocationChanged(fix);
        HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
        AppDriver.waitFor("the menu", () -> AppDriver.findText(home, "Rajma Chawal Box") != null);
        for (String tab : new String[] {"Meals", "Tandoor", "Sweets & Drinks", "Home-style meals from Yum Kitchen", "Mealboxes", "Complete meals, ready to eat"}) {
            assertNotNull(tab, AppDriver.findText(home, tab));
        }
        assertFalse(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Butter Masala")));
        // Egg curry has no stock in Koramangala's zone
        assertTrue(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Egg Curry")));
    }

}
