package com.eltaren.yumist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The README's start command: starts the server replacement, launches the app from its manifest and
 * saves a screenshot of each screen it reaches (target/screenshots). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = AppDriver.startServer();
        try {
            Activity splash = AppDriver.launch();
            System.out.println("Screen: " + AppDriver.screenshot(splash, "1-splash"));
            HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
            AppDriver.waitFor("the menu", () -> home.findViewById(R.id.content_frame) != null);
            AppDriver.waitFor("a while", new java.util.function.BooleanSupplier() {
                long end = System.currentTimeMillis() + 3000;
                public boolean getAsBoolean() { return System.currentTimeMillis() > end; }
            });
            System.out.println("Screen: " + AppDriver.screenshot(home, "2-home"));
            assertTrue(home.getWindow().getDecorView().isShown());
        } finally {
            server.stop();
        }
    }
}
