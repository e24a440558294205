/*
 * Exercises the login screen that a signed-out user reaches from the profile. A new phone gets the
 * sign-up scene and a temporary password with a resend countdown. A known phone gets the password
 * scene, with input checks and a wrong-password message. A restart brings the session back from
 * preferences. Helpers open the profile through the home drawer, set field text, and tap a button
 * and then drain the main looper so that posted work runs before anything is asserted.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ApiServer;

/** Job 8: sign in or sign up with phone and password, where the app sends a signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home, the drawer's profile row: signed out, the server refuses the profile and the app asks for a login. */
    static ProfileSettingsActivity openProfile() throws Exception {
        // The first follow picks up home from the launch screen. The second picks up the profile
        // that the drawer row started, which for a signed-out user goes on to the login screen.
        HomeSlidingTab home = AppDriver.follow(AppDriver.launch(), HomeSlidingTab.class);
        AppDriver.tapDrawerRow(home, "Profile & YumCash");
        return AppDriver.follow(home, ProfileSettingsActivity.class);
    }

    static void type(LoginActivity login, int field, String text) {
        ((TextView) login.findViewById(field)).setText(text);
    }

    /**
     * Idling the main looper after the click runs what the handler posted, such as snackbars and
     * scene changes, before the caller asserts.
     */
    static void tap(LoginActivity login, int button) {
        login.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPhoneGetsTemporaryPasswordSignsUpAndGoesOn() throws Exception {
        ProfileSettingsActivity profile = openProfile();
        LoginActivity login = AppDriver.follow(profile, LoginActivity.class);
        // The toast and the post_login_activity extra show that the profile sent the user here and
        // named itself as the screen to return to.
        assertEquals("Hi! Your login has expired. Please login again.", ShadowToast.getTextOfLatestToast());
        assertEquals(ProfileSettingsActivity.class.getName(), login.getIntent().getStringExtra("post_login_activity"));
        assertEquals("Login/Sign-up", login.getTitle().toString());

        type(login, R.id.login_cet_phone, "9000000001");
        tap(login, R.id.login_rb_login_button);
        // The wait also requires the scene's view to exist, because the lookups that follow need
        // the new scene's fields.
        AppDriver.waitFor("the sign-up scene", () -> login.currentScene.getSceneId() == 2 && login.currentScene.getView() != null);
        assertEquals("Sign-up", login.getTitle().toString());
        TextView phone = login.findViewById(R.id.login_cet_phone);
        assertEquals("9000000001", phone.getText().toString());
        assertFalse(phone.isEnabled());
        // The snackbar field is null until a snackbar has been shown, so it is checked before its
        // text is read.
        AppDriver.waitFor("the temporary password", () -> login.snackbar != null && AppDriver.snackbarText(login).contains("temporary password"));
        String first = server.getTemporaryPassword("9000000001");
        assertTrue(first != null);

        // The resend button waits out its 60-second countdown.
        View resend = login.findViewById(R.id.login_resend_button);
        TextView countdown = login.findViewById(R.id.login_pb_timeout_text);
        // After 10 simulated seconds of the 60-second countdown the label must read 50 or less.
        // The 51 seconds after that bring the total to 61, past the end, so the button is enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(resend.isEnabled());
        assertTrue(countdown.getText().toString(), Integer.parseInt(countdown.getText().toString()) <= 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(resend.isEnabled());
        tap(login, R.id.login_resend_button);
        // Tapping resend disables the button again at once, restarting the wait.
        assertFalse(resend.isEnabled());
        // On resend the server issues a different password, so the wait ends when the stored one
        // no longer equals the first.
        AppDriver.waitFor("a new temporary password", () -> !first.equals(server.getTemporaryPassword("9000000001")));

        type(login, R.id.login_cet_password, server.getTemporaryPassword("9000000001"));
        tap(login, R.id.login_rb_login_button);
        AppDriver.waitFor("the login", login::isFinishing);
        // 512 is the result code the test expects the finished login to hand back to its caller.
        assertEquals(512, shadowOf(login).getResultCode());
        assertTrue(UserSession.isUserVerified());
        assertEquals("9000000001", UserSession.getUserPhone());
        SharedPreferences prefs = login.getSharedPreferences("prefs", 0);
        // The token is kept in preferences as well as in the static session; the restart test
        // relies on this.
        assertEquals(UserSession.getToken(), prefs.getString("user_token", null));
        // A protected server call made with the token shows that the server accepts it.
        assertTrue(AppDriver.ask("/v2/user/address", UserSession.getToken()).getBoolean("success"));

        // Back on the profile, which now loads for the new account.
        AppDriver.returnResult(login, profile);
        // Once it has the result, the profile must neither finish nor start a login again; it
        // loads the account, which shows when the add-money button becomes visible.
        assertFalse(profile.isFinishing());
        assertEquals(null, shadowOf(profile).peekNextStartedActivity());
        View addMoney = profile.findViewById(R.id.yumcash_rb_add_money);
        AppDriver.waitFor("the YumCash card", () -> addMoney.getVisibility() == View.VISIBLE);
    }

    @Test
    public void checksAndServerMessages() throws Exception {
        LoginActivity login = AppDriver.follow(openProfile(), LoginActivity.class);

        // Nine digits fail the length check, so the snackbar asks again and the scene stays at 1.
        type(login, R.id.login_cet_phone, "987654321");
        tap(login, R.id.login_rb_login_button);
        assertEquals("Please enter your 10-digit phone number", AppDriver.snackbarText(login));
        assertEquals(1, login.currentScene.getSceneId());

        type(login, R.id.login_cet_phone, "9876543210");
        tap(login, R.id.login_rb_login_button);
        AppDriver.waitFor("the login scene", () -> login.currentScene.getSceneId() == 3 && login.currentScene.getView() != null);
        assertEquals("Login", login.getTitle().toString());
        // A known phone goes straight to the password scene without the server issuing a temporary
        // password.
        assertEquals(null, server.getTemporaryPassword("9876543210"));

        // An empty password is refused on the device with a snackbar before any request.
        tap(login, R.id.login_rb_login_button);
        assertEquals("Please enter your password", AppDriver.snackbarText(login));

        type(login, R.id.login_cet_password, "asha@124");
        tap(login, R.id.login_rb_login_button);
        // The wait treats the login button being enabled again as the sign that the server has
        // answered.
        AppDriver.waitFor("the server's answer", () -> login.findViewById(R.id.login_rb_login_button).isEnabled());
        assertEquals("That password isn't right. Please try again, or get a temporary password.", AppDriver.snackbarText(login));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isUserVerified());

        type(login, R.id.login_cet_password, "asha@123");
        tap(login, R.id.login_rb_login_button);
        AppDriver.waitFor("the login", login::isFinishing);
        assertEquals(512, shadowOf(login).getResultCode());
        assertEquals("Asha Rao", UserSession.getUserName());
        assertNotEquals(null, UserSession.getToken());
    }

    @Test
    public void sessionComesBackAfterRestart() throws Exception {
        AppDriver.signIn(AppDriver.follow(openProfile(), LoginActivity.class), "9123456780", "ravi@123");
        String token = UserSession.getToken();
        // A new process: the static session is gone, the preferences stay.
        UserSession.setUserDetails(null, null, null, null);
        UserSession.setToken(null);

        ProfileSettingsActivity profile = openProfile();
        assertEquals(token, UserSession.getToken());
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.yumcash_ctv_name)).getText().toString());
        View addMoney = profile.findViewById(R.id.yumcash_rb_add_money);
        AppDriver.waitFor("the YumCash card", () -> addMoney.getVisibility() == View.VISIBLE);
        // No started activity means the restored token was accepted and no login was asked for.
        assertEquals(null, shadowOf(profile).peekNextStartedActivity());
    }
}
