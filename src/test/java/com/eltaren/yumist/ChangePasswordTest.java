/*
 * Tests the change-password dialog opened from the profile screen. It covers a successful change
 * against the local ApiServer and the order in which the dialog checks its three fields before
 * anything is sent. Results are checked both in the dialog's texts and by logging in on the server
 * with the old and new passwords.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltaren.customViews.DialogChangePassword;
import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.ApiServer;

/** Job 24: change the password from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog openDialog(ProfileSettingsActivity profile) {
        AppDriver.tapText(profile.getWindow().getDecorView(), "Change password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tapped text must open a DialogChangePassword that is already showing.
        assertTrue(dialog instanceof DialogChangePassword);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void fill(Dialog dialog, String current, String password, String again) {
        ((TextView) dialog.findViewById(R.id.change_password_dialog_cet_current_password)).setText(current);
        ((TextView) dialog.findViewById(R.id.change_password_dialog_cet_new_password)).setText(password);
        ((TextView) dialog.findViewById(R.id.change_password_dialog_cet_reenter_password)).setText(again);
        dialog.findViewById(R.id.change_password_dialog_bb_save_button).performClick();
        // Runs the main looper's queued work so the dialog's response to Save is in place before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newPasswordSignsInOldDoesNot() throws Exception {
        ProfileSettingsActivity profile = AppDriver.signedInProfile("9876543210", "asha@123");
        Dialog dialog = openDialog(profile);

        fill(dialog, "asha@123", "masala42", "masala42");
        TextView result = dialog.findViewById(R.id.change_password_dialog_ctv_loader_text);
        AppDriver.waitFor("the server's answer", () -> result.getText().toString().equals("Password changed successfully"));
        // the tick keeps inside the round button's ring, as the RoundButton style pads it
        ImageView tick = (ImageView) ((ViewFlipper) dialog.findViewById(R.id.change_password_dialog_tb_loader)).getCurrentView();
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, tick.getScaleType());
        assertTrue(tick.getPaddingLeft() > 0);
        // Advancing the main looper 3 seconds past success lets the dialog close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());

        // %40 is the URL encoding of '@', so this is the old password, which no longer signs in.
        assertFalse(AppDriver.ask("/v2/user/login?phone=9876543210&password=asha%40123", null).getBoolean("success"));
        assertTrue(AppDriver.ask("/v2/user/login?phone=9876543210&password=masala42", null).getBoolean("success"));
    }

    @Test
    public void checksInOrderThenServerRefusesWrongCurrentPassword() throws Exception {
        ProfileSettingsActivity profile = AppDriver.signedInProfile("9876543210", "asha@123");
        Dialog dialog = openDialog(profile);
        int message = R.id.change_password_dialog_ctv_temporary_message;

        // Each fill saves again, and the message reports the first failing check in this order:
        // current password, new password length, re-entry, then match.
        fill(dialog, "", "", "");
        assertEquals("Please enter current password", text(dialog, message));
        fill(dialog, "asha@123", "abc12", "abc12");
        // A 5-character password is refused; the message gives the range as 6 to 25.
        assertEquals("Please enter new password (6-25 digits)", text(dialog, message));
        fill(dialog, "asha@123", "masala42", "");
        assertEquals("Please re-enter new password", text(dialog, message));
        fill(dialog, "asha@123", "masala42", "masala24");
        assertEquals("The passwords don't match", text(dialog, message));
        // While a check fails, the entry fields stay shown instead of the loader.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.change_password_dialog_ll_entry).getVisibility());

        // Only this fill passes the local checks, so it reaches the server, which rejects the
        // wrong current password.
        fill(dialog, "asha@321", "masala42", "masala42");
        AppDriver.waitFor("the server's answer", () -> text(dialog, R.id.change_password_dialog_ctv_loader_text).equals("Your current password is incorrect"));
        // The refused change leaves the old password working.
        assertTrue(AppDriver.ask("/v2/user/login?phone=9876543210&password=asha%40123", null).getBoolean("success"));
    }
}
