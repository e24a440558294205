/*
 * Sends the app's push-receive broadcast with a title and a payload, then idles the main looper.
 * It expects a launcher intent for Splash that carries the title and the whole push as JSON under
 * PUSH_RECEIVE_EVENT. It also expects one analytics hit recording the open. The launch intent is
 * then used to start Splash, which must reach the home screen.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job 34: opening a push notification hands it to Pushwoosh, relaunches the app with the payload and records the event. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Action of the broadcast the app's receiver handles; the test scopes its intent to the app's
     * package with setPackage.
     */
    private static final String PUSH_ACTION = "com.eltaren.yumist.action.PUSH_MESSAGE_RECEIVE";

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
    public void anOpenedPushRelaunchesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Hits are counted before the broadcast so the check reads the first new hit, whatever
        // startup sent earlier.
        int hitsBefore = MyApplication.getTracker().getSentHits().size();
        app.sendBroadcast(new Intent(PUSH_ACTION).setPackage(app.getPackageName())
                .putExtra("title", "Lunch slots close at 11").putExtra("u", "{\"coupon\":\"YUM20\"}"));
        // The broadcast is delivered on the main looper, so the looper is idled before any started
        // activity is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Checked with equality, so the intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.getFlags());
        assertEquals("Lunch slots close at 11", launch.getStringExtra("title"));
        // The payload holds the broadcast's extras, with u kept as the raw JSON string.
        JSONObject payload = new JSONObject(launch.getStringExtra("PUSH_RECEIVE_EVENT"));
        assertEquals("Lunch slots close at 11", payload.getString("title"));
        assertEquals("{\"coupon\":\"YUM20\"}", payload.getString("u"));

        Map<String, String> hit = MyApplication.getTracker().getSentHits().get(hitsBefore);
        assertEquals("Push notification", hit.get("&ec"));
        assertEquals("Push opened", hit.get("&ea"));
        assertEquals("Push actions", hit.get("&el"));

        // The app starts as from its icon and reaches home.
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        AppDriver.follow(splash, HomeSlidingTab.class);
    }
}
