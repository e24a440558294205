/*
 * Runs as a single Robolectric test with native graphics and a fixed phone-sized screen, so the
 * screenshots hold real rendered pixels at a known size. The server is stopped in finally even
 * when a step fails.
 */
package com.eltaren.yumist;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The README's start command: starts the server replacement, launches the app from its manifest with a
 * location fix in Koramangala and saves a screenshot of each screen it reaches (target/screenshots).
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = AppDriver.startServer();
        try {
            Activity splash = AppDriver.launchWithLocationFix(12.9340, 77.6250);
            System.out.println("Screen: " + AppDriver.screenshot(splash, "1-splash"));
            HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
            // Home counts as ready once its pager holds at least one RecyclerView.
            AppDriver.waitFor("the menu", () -> !AppDriver.findAll(home.findViewById(R.id.screen_vp_pager), android.support.v7.widget.RecyclerView.class).isEmpty());
            // A fixed pause rather than a real condition. The end time is fixed when the supplier
            // is built, so the check turns true three seconds later and gives pictures time to
            // load before the shot.
            AppDriver.waitFor("its pictures", new java.util.function.BooleanSupplier() {
                final long end = System.currentTimeMillis() + 3000;

                public boolean getAsBoolean() {
                    return System.currentTimeMillis() > end;
                }
            });
            System.out.println("Screen: " + AppDriver.screenshot(home, "2-home"));
        } finally {
            server.stop();
        }
    }
}
