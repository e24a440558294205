package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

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
}
