/*
 * Checks the profile screen's YumCash card and the notification setting against the local server.
 * The first test signs in through the profile and waits for the balance. It then toggles
 * notifications twice through the drawer's dialog, checking both the stored is_noti_disabled
 * preference and the state label. The second test stops the server exactly when the balance
 * request is dispatched, to reach the error state. It then starts a second server from a copy of
 * the stub data with YUMCASH disabled, to reach the unavailable state.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.eltaren.utilities.NotificationSettingsDialog;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ApiServer;

/** Job 17: profile settings: the user's details after the login it asks for, the YumCash card (balance, promo, unavailable, error) and the notification setting. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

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
    public void showsWalletAndTogglesNotifications() throws Exception {
        // Signed out, the profile asks for the login; back from it, the card shows who signed in
        ProfileSettingsActivity profile = AppDriver.signedInProfile("9876543210", "asha@123");
        // The balance is loaded over the network, so the test waits for it before checking the
        // rest of the card.
        AppDriver.waitFor("the balance", () -> AppDriver.textShown(profile, "Rs 150"));
        assertTrue(AppDriver.textShown(profile, "Balance"));
        assertTrue(AppDriver.textShown(profile, "Cashback earned"));
        assertEquals("Add Rs 500 or more and get 10% extra YumCash", text(profile, R.id.yumcash_ctv_promo));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.yumcash_rb_add_money).getVisibility());
        // The user's details live in the YumCash fragment's own view, so they are searched there
        // rather than in the whole activity.
        View card = profile.yumCashFragment.getView();
        assertTrue(AppDriver.textShown(card, "Asha Rao"));
        assertTrue(AppDriver.textShown(card, "9876543210"));
        assertTrue(AppDriver.textShown(card, "asha@example.com"));
        assertEquals("On", text(profile, R.id.yumcash_ctv_notification_state));

        // The drawer's Notifications row: the setting is stored and the wallet area shows it
        notificationsRow(profile);
        // Opening the row shows a NotificationSettingsDialog, taken here to be the latest dialog
        // shown.
        NotificationSettingsDialog dialog = (NotificationSettingsDialog) ShadowDialog.getLatestDialog();
        AppDriver.click(dialog.getWindow().getDecorView(), "TURN OFF");
        assertFalse(dialog.isShowing());
        // The default passed is false, so this passes only if the app actually wrote true.
        assertTrue(profile.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("is_noti_disabled", false));
        assertEquals("Off", text(profile, R.id.yumcash_ctv_notification_state));

        // The second opening must reflect the stored Off state in its message and offer TURN ON.
        notificationsRow(profile);
        dialog = (NotificationSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.textShown(dialog.getWindow().getDecorView(), "Notifications are off. Turn them on to hear about your orders and offers."));
        AppDriver.click(dialog.getWindow().getDecorView(), "TURN ON");
        // Here the default is true, so this passes only if the app wrote false, not if the key is
        // simply missing.
        assertFalse(profile.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("is_noti_disabled", true));
        assertEquals("On", text(profile, R.id.yumcash_ctv_notification_state));
    }

    @Test
    public void balanceErrorAndWalletUnavailable() throws Exception {
        AppDriver.signIn("9876543210", "asha@123");
        // The server answers the payment methods, then goes away as the app asks for the balance
        RequestQueue queue = ((MyApplication) RuntimeEnvironment.getApplication()).getRequestQueue();
        // Stops the server the moment the YumCash balance request starts its network dispatch.
        // Earlier requests, such as the payment methods, are still answered, but this one fails.
        RequestQueue.RequestEventListener cut = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && request.getUrl().contains("/v2/yumcash/get")) server.stop();
        };
        // Registered before the activity is built, so it sees the balance request the activity
        // fires during setup.
        queue.addRequestEventListener(cut);
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppDriver.waitFor("the balance error", () -> "Oops! Couldn't get your YumCash. Please check back in a while".equals(text(profile, R.id.yumcash_ctv_status)));
        // Removed because the lambda reads the server field, so it would otherwise stop the new
        // server started below on its own balance request.
        queue.removeRequestEventListener(cut);
        assertEquals("Oops! Couldn't get your YumCash. Please check back in a while", ShadowToast.getTextOfLatestToast());
        // On error the balance container is hidden, not left empty.
        assertEquals(View.GONE, profile.findViewById(R.id.yumcash_ll_balance_container).getVisibility());

        // A server whose YumCash is switched off
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        // Works on a copy of the stub data and sets is_enabled to 0 on every payment method named
        // YUMCASH; the stub file itself is not written.
        JSONArray methods = data.getJSONArray("payment_methods");
        for (int i = 0; i < methods.length(); i++) if (methods.getJSONObject(i).getString("name").equals("YUMCASH")) methods.getJSONObject(i).put("is_enabled", 0);
        // The changed data is written under target, and the new server is started from that file.
        Files.write(Paths.get("target/yumcash-off.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, "target/yumcash-off.json");
        // Points the app at the new server through the yumist.server property, using the port the
        // server reports.
        System.setProperty("yumist.server", "http://127.0.0.1:" + server.getPort());
        // The first server is gone, so the sign-in is repeated against this one.
        AppDriver.signIn("9876543210", "asha@123");
        ProfileSettingsActivity off = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppDriver.waitFor("the wallet state", () -> "Currently unavailable".equals(text(off, R.id.yumcash_ctv_status)));
        // With YumCash disabled the card still shows, but without the add-money button or a
        // balance.
        assertEquals(View.VISIBLE, off.findViewById(R.id.yumcash_cv_card).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.yumcash_rb_add_money).getVisibility());
        assertFalse(AppDriver.textShown(off, "Balance"));
    }

    /**
     * Clicks the drawer row at position 6, which the checks after each call expect to open the
     * notification dialog.
     */
    private static void notificationsRow(ProfileSettingsActivity profile) {
        ListView rows = profile.findViewById(R.id.drawer_lv_items);
        // getView builds the row so performItemClick has a view to pass, with 6 as both position
        // and id.
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
    }

    /**
     * Reads a TextView's text by id; an id belonging to another kind of view fails with
     * ClassCastException.
     */
    private static String text(ProfileSettingsActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
