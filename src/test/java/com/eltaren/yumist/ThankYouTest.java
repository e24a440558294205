/*
 * Exercises the screen shown after an order: sharing the referral code, the rating prompt, and the
 * buttons to home and to my orders. Each test places a cash-on-delivery order for the same
 * two-dish cart with the server clock at 8 AM and follows the app to the thank-you screen. Started
 * activities are read back from Robolectric's shadows rather than run. The package manager is
 * taught which share targets exist, so the app's choice between a named app and the chooser can be
 * checked.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.eltaren.models.Cart;
import com.eltaren.utilities.RatingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Job 18: the thank-you screen: share the referral code, track the order, go home, rate the app. */
@RunWith(RobolectricTestRunner.class)
public class ThankYouTest {

    /**
     * The exact text every share must carry, whether it goes through the chooser or straight to an
     * app.
     */
    private static final String SHARE = "Try home-style meals delivered on time! Use my code ASHA50 to get Rs 50 off your first order.";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // 8 AM, so the cart's first slot is open and the order can be placed.
        AppDriver.serverTime(server, 8, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reuses the cash order test's tile lookup; the payment's proceed button then places the
     * order.
     */
    private ThankYouScreen placeCashOrder() {
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        CashOrderTest.tile(payment, "Cash on delivery").performClick();
        payment.proceedFab.performClick();
        return AppDriver.follow(payment, ThankYouScreen.class);
    }

    @Test
    public void sharesTheReferralCodeThroughChooserOrNamedApp() {
        ThankYouScreen thanks = placeCashOrder();
        assertTrue(AppDriver.textShown(thanks, "ASHA50"));
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that no activity resolves fails as it would
        // on a device; without it every share would seem to succeed.
        shadowOf(app).checkActivities(true);
        // Registers a target for the chooser action so that starting the chooser resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), resolveInfo("android", "Chooser"));

        AppDriver.click(thanks, "SHARE CODE");
        assertSharedThroughChooser(thanks);

        // Facebook isn't installed: the code's snackbar offers the chooser instead
        AppDriver.click(thanks, "Facebook");
        // That app has no resolve info yet, so nothing starts and a snackbar offers the chooser
        // instead.
        assertNull(shadowOf(thanks).getNextStartedActivity());
        View bar = thanks.snackbar.getView();
        AppDriver.waitFor("the snackbar", () -> AppDriver.textShown(bar, "Uh-oh! This app is unavailable for sharing."));
        AppDriver.click(bar, "See options");
        assertSharedThroughChooser(thanks);

        // Pairs each button's label with the package the app sends to; each package is registered
        // just before its click.
        String[][] apps = {{"WhatsApp", "com.whatsapp"}, {"Facebook", "com.facebook.katana"}, {"Messenger", "com.facebook.orca"}, {"Twitter", "com.twitter.android"}};
        for (String[] named : apps) {
            // Matches what the app sends: ACTION_SEND, text/plain, aimed at that package.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(named[1]);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolveInfo(named[1], "Share"));
            AppDriver.click(thanks, named[0]);
            Intent started = shadowOf(thanks).getNextStartedActivity();
            // The started intent targets the package itself, not the chooser.
            assertEquals(named[1], started.getPackage());
            assertEquals(Intent.ACTION_SEND, started.getAction());
            assertEquals(SHARE, started.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void ratingPromptTrackOrderAndHome() {
        ThankYouScreen thanks = placeCashOrder();
        // The rating dialog appears on its own when the thank-you screen opens.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        assertTrue(rating.isShowing());
        assertTrue(AppDriver.textShown(rating.getWindow().getDecorView(), "Enjoying your meal?"));
        AppDriver.click(rating.getWindow().getDecorView(), "RATE NOW");
        assertFalse(rating.isShowing());
        // RATE NOW closes the dialog and opens the store listing for the app's package.
        Intent store = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.eltaren.yumist", store.getDataString());

        // Rated: the next thank-you screen doesn't ask again
        ThankYouScreen again = Robolectric.buildActivity(ThankYouScreen.class, thanks.getIntent()).setup().get();
        // A second screen, built from the same intent after rating, must not show the prompt; a
        // different dialog may still be the latest one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog && ShadowDialog.getLatestDialog().isShowing());

        // Home, with an empty cart and no slot, as a fresh task; Back does the same
        assertTrue(Cart.getCartMap().isEmpty());
        // Placing the order emptied the cart but kept the slot; only going home clears the slot.
        assertNotNull(Cart.getSelectedSlot());
        AppDriver.click(again, "BACK TO HOME");
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeSlidingTab.class.getName(), home.getComponent().getClassName());
        // Home starts as a new task with the old one cleared, with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(Cart.getCartMap().isEmpty());
        assertNull(Cart.getSelectedSlot());
        // Back starts home just as the button does.
        again.onBackPressed();
        assertEquals(HomeSlidingTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Track order: my orders, above the screens already open
        AppDriver.click(again, "TRACK ORDER");
        Intent orders = shadowOf(again).getNextStartedActivity();
        assertEquals(ShowMyOrders.class.getName(), orders.getComponent().getClassName());
        // CLEAR_TOP alone: if my orders is already in the stack, the screens above it are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, orders.getFlags());
    }

    private static void assertSharedThroughChooser(ThankYouScreen thanks) {
        // The next started activity must be the chooser, with the share inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static ResolveInfo resolveInfo(String packageName, String name) {
        // A minimal resolve info with only a package and a class name under it, enough for the
        // package manager to return a match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + "." + name;
        return info;
    }
}
