/*
 * Signs in, opens the profile and checks logout end to end: the confirm dialog, cancelling it,
 * then confirming. After logout, the static session, the stored preferences and the token on the
 * server must all be gone. The server side is checked by sending the old token on a protected
 * call.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.eltaren.customViews.DialogConfirm;
import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import server.ApiServer;

/** Job 25: log out from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
    public void logoutClearsSessionAndToken() throws Exception {
        ProfileSettingsActivity profile = AppDriver.signedInProfile("9876543210", "asha@123");
        String token = UserSession.getToken();
        SharedPreferences prefs = profile.getSharedPreferences("prefs", 0);
        assertEquals(token, prefs.getString("user_token", null));

        AppDriver.tapText(profile.getWindow().getDecorView(), "Logout");
        // The second round taps this same dialog object again. The test therefore relies on the
        // profile showing the same dialog instance each time Logout is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogConfirm);
        assertTrue(AppDriver.viewWithText(dialog.getWindow().getDecorView(), "You will need to login again to place an order") != null);
        AppDriver.tapText(dialog.getWindow().getDecorView(), "CANCEL");
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog, so the session must still be signed in.
        assertTrue(UserSession.isUserVerified());

        AppDriver.tapText(profile.getWindow().getDecorView(), "Logout");
        AppDriver.tapText(dialog.getWindow().getDecorView(), "LOGOUT");
        AppDriver.waitFor("the logout", profile::isFinishing);
        assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isUserVerified());
        assertEquals(null, UserSession.getUserPhone());
        // With true as the default, a missing flag would fail the check, so the flag must be
        // stored as false.
        assertFalse(prefs.getBoolean("user_stored", true));
        assertFalse(prefs.contains("user_token"));
        // The old token, kept from before the logout, must now fail with token_valid false,
        // showing that the server dropped the session as well.
        JSONObject answer = AppDriver.ask("/v2/user/address", token);
        assertFalse(answer.getBoolean("success"));
        assertFalse(answer.getBoolean("token_valid"));
    }
}
