/*
 * Tests the referral screen opened from the drawer against the local server. In the first test a
 * guest opens it and is sent to the login screen. The result is then delivered back with
 * receiveResult, which reloads the screen. The test checks the code, remaining uses, earnings,
 * referee rows, progress bar, tooltips, sharing and level cards. A second sign-in as another user,
 * with the result delivered again, must reload the screen from zero. The second test disables
 * referral in the stub data and expects the closed overlay with nothing started.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job 26: refer a friend, from the drawer; signing in on the way reloads the screen. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // Starts signed out, so the first test's openReferral goes through the login path.
        UserSession.setToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ReferralScreen openReferral() {
        // Opens the screen through the drawer row labelled Refer a friend and returns the
        // ReferralScreen that starts.
        return AppDriver.openFromDrawer("Refer a friend", ReferralScreen.class);
    }

    private static String text(View parent, int id) {
        return MyOrdersTest.text(parent, id);
    }

    /**
     * Reads the current snackbar's text through the design library's snackbar_text id.
     */
    private static String snackbar(DrawerActivity screen) {
        return text(screen.snackbar.getView(), android.support.design.R.id.snackbar_text);
    }

    @Test
    public void showsTheCodeAndProgressAfterSigningIn() throws Exception {
        server = AppDriver.startServer();
        ReferralScreen referral = openReferral();
        // Signed out: the server asks for a login, and the screen opens the login screen for its result.
        LoginActivity login = AppDriver.follow(referral, LoginActivity.class);
        AppDriver.signIn(login, "9876543210", "asha@123");
        // The login must finish with result code 512, the value passed back to the referral screen
        // below.
        assertEquals(512, shadowOf(login).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed over here, and this
        // is what triggers the reload.
        shadowOf(referral).receiveResult(login.getIntent(), 512, shadowOf(login).getResultIntent());
        // The reload is asynchronous, so the test waits for the code to appear.
        AppDriver.waitFor("the referral code", () -> text(referral.getWindow().getDecorView(), R.id.referral_ctv_coupon_code).equals("ASHA50"));

        View screen = referral.getWindow().getDecorView();
        // While referral is active, the closed-state overlay stays hidden.
        assertEquals(View.GONE, referral.findViewById(R.id.global_rl_overlay).getVisibility());
        assertEquals("Refer & earn", referral.getTitle().toString());
        assertEquals("COUPON CODE", text(screen, R.id.referral_ctv_coupon_label));
        // Ravi's delivered order used ASHA50: one use of 10, Rs 50 cashback
        assertEquals("9", text(screen, R.id.referral_btv_coupon_count));
        assertEquals("of 10", text(screen, R.id.referral_ctv_referrals_left_2));
        assertEquals("1", text(screen, R.id.friend_refrred_tv));
        assertEquals("50", text(screen, R.id.money_earned_tv));
        LinearLayout referees = referral.findViewById(R.id.referral_ll_referee_fields_go_here);
        assertEquals(1, referees.getChildCount());
        assertEquals("Ravi Kumar", text(referees.getChildAt(0), R.id.label_field_ctv_label));
        assertEquals("Rs 50 earned", text(referees.getChildAt(0), R.id.label_field_ctv_field));

        SeekBar progress = referral.findViewById(R.id.referral_pb_progress);
        // In this data the bar's maximum is 3, matching the 3 friends at its max label.
        assertEquals(3, progress.getMax());
        assertEquals("0 friends", text(screen, R.id.referral_bb_min_label));
        assertEquals("3 friends", text(screen, R.id.referral_bb_max_label));
        assertEquals("Gourmet", text(referral.findViewById(R.id.referral_tt_tooltip), R.id.tooltip_ctv_text));
        // The piggy bank's tooltip follows the animated bar, so the test waits until it reads 1
        // friend.
        AppDriver.waitFor("the piggy bank's tooltip", () -> text(referral.findViewById(R.id.referral_pb_piggy_bank), R.id.tooltip_ctv_text).equals("1 friend"));
        assertTrue(progress.getProgress() >= 1); // the last frame may land a little past the value
        // Clicking the max label shows that level's name in the snackbar.
        referral.findViewById(R.id.referral_bb_max_label).performClick();
        assertEquals("Gourmet", snackbar(referral));

        referral.findViewById(R.id.referral_bb_share).performClick();
        // Sharing goes through a chooser, with the actual share intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try home-style meals delivered on time! Use my code ASHA50 to get Rs 50 off your first order.", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no WhatsApp on this device
        referral.findViewById(R.id.referral_bb_whatsapp_share).performClick();
        // With activity checking on, starting an intent that no app resolves fails, so nothing is
        // recorded and the screen shows its unavailable snackbar instead.
        assertNull(shadowOf(referral).getNextStartedActivity());
        assertEquals("Uh-oh! This app is unavailable for sharing.", snackbar(referral));

        // Called directly with a null view, the way its click handler would call it.
        referral.showReferralDetailsScreen(null); // SEE ALL REFERRAL LEVELS
        // The cards container may not exist until the details view is added, so it is null-checked
        // before its three cards are counted.
        AppDriver.waitFor("the level cards", () -> referral.findViewById(R.id.referral_details_ll_cards) != null
                && ((LinearLayout) referral.findViewById(R.id.referral_details_ll_cards)).getChildCount() == 3);
        LinearLayout cards = referral.findViewById(R.id.referral_details_ll_cards);
        assertEquals(View.VISIBLE, referral.findViewById(R.id.referral_fl_container).getVisibility());
        assertEquals("Foodie", text(cards.getChildAt(0), R.id.referral_detail_ctv_title));
        // Only the first card, the current level, shows YOU ARE HERE; the next card hides the
        // label.
        assertEquals("YOU ARE HERE", text(cards.getChildAt(0), R.id.referral_detail_ctv_current_label));
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.referral_detail_ctv_current_label).getVisibility());
        // Back closes the level details and must leave the activity running.
        referral.onBackPressed();
        AppDriver.waitFor("the levels to close", () -> referral.findViewById(R.id.referral_fl_container).getVisibility() != View.VISIBLE);
        assertTrue(!referral.isFinishing());

        // Signed in again, as Ravi who has referred nobody: the reload runs the bar from 0 again
        AppDriver.signIn("9123456780", "ravi@123");
        // The same login intent and result are delivered again, which reloads the screen for the
        // new session.
        shadowOf(referral).receiveResult(login.getIntent(), 512, shadowOf(login).getResultIntent());
        AppDriver.waitFor("the piggy bank's tooltip", () -> text(referral.findViewById(R.id.referral_pb_piggy_bank), R.id.tooltip_ctv_text).equals("0 friends"));
        assertEquals("RAVI50", text(screen, R.id.referral_ctv_coupon_code));
        // Read after the tooltip reaches 0 friends, so the reloaded bar must be back at 0.
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void showsTheClosedStateWhenReferralIsInactive() throws Exception {
        // Sets referral.active to false in the stub data before the server starts.
        server = AppDriver.startServer(data -> data.getJSONObject("referral").put("active", false));
        AppDriver.signIn("9876543210", "asha@123");
        ReferralScreen referral = openReferral();
        AppDriver.waitFor("the closed state", () -> referral.findViewById(R.id.global_rl_overlay).getVisibility() == View.VISIBLE);
        assertEquals("Referral isn't available at present. Please come back in a while.", MyOrdersTest.text(referral, R.id.global_ctv_graphic_overlay_text_bottom));
        // Compares the overlay image's source resource through the shadow of its drawable.
        assertEquals(R.drawable.ic_referral_closed, shadowOf(((android.widget.ImageView) referral.findViewById(R.id.global_iv_graphic_overlay_image)).getDrawable()).getCreatedFromResId());
        // The closed state starts no other screen.
        assertNull(shadowOf(referral).getNextStartedActivity());
    }
}
