/*
 * Tests the dialog the home screen fetches from the server after its menu: a quick-feedback form
 * for a signed-in user and a promo for a guest. home() acts as a fresh app start: it clears
 * DialogGraphic's shown flag, opens the home screen, picks a locality and polls the main looper
 * until a DialogGraphic shows. showing() and button() then find that dialog and its buttons by
 * text. The feedback test checks validation, submission, and that the server then offers the promo
 * instead. The promo test edits the stub data to add buttons, an element and a frequency of 3,
 * then opens home four times.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaren.customViews.DialogGraphic;
import com.eltaren.models.UserSession;

import java.time.Duration;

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

import server.ApiServer;

/** Job 32: the promo / quick-feedback dialog the home screen gets from dialog/get. */
@RunWith(RobolectricTestRunner.class)
public class PromoDialogTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // Clears any token an earlier test left, so a test that does not sign in runs as a guest.
        UserSession.setToken(null);
        DialogGraphic.setShown(false); // as each app start does (Splash)
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen with Koramangala picked in its locality field; returns the dialog it shows, or null. */
    private static DialogGraphic home() throws Exception {
        // Reset on every call so that each call to home() behaves as a separate app start.
        DialogGraphic.setShown(false); // a new app start
        AppDriver.pickLocality(Robolectric.buildActivity(HomeSlidingTab.class).setup().get(), "Kora");
        // The dialog follows the menu, once its image has loaded; give it a few seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && showing() == null; Thread.sleep(10)) {
            // Loops for up to 10 seconds of wall time. Each round advances the main looper by 100
            // ms and sleeps 10 ms, so both the background image load and posted main-thread work
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Returns null if no dialog appeared before the deadline, which the last promo check
        // relies on.
        return showing();
    }

    private static DialogGraphic showing() {
        // Scans every dialog shown so far and returns the first DialogGraphic still showing,
        // skipping ones dismissed after earlier home() calls.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogGraphic && d.isShowing()) return (DialogGraphic) d;
        }
        return null;
    }

    private static View button(Dialog dialog, String text) {
        // Buttons are matched by exact text among the direct children of the button parent, and
        // every child is cast to TextView.
        ViewGroup buttons = dialog.findViewById(R.id.graphic_dialog_ll_button_parent);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) return buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void quickFeedbackOnTheDeliveredOrderIsSentOnce() throws Exception {
        // Each test starts its own server because the promo test needs changed data; tearDown
        // stops whichever one was started.
        server = AppDriver.startServer();
        AppDriver.signIn("9876543210", "asha@123");
        DialogGraphic dialog = home();
        assertEquals("How did we do?", MyOrdersTest.text(dialog.getWindow().getDecorView(), R.id.change_password_dialog_btv_title));
        LinearLayout elements = dialog.findViewById(R.id.graphic_dialog_ll_element_parent);
        // Three elements: the score widget, the rating bar and the comment field filled in below.
        assertEquals(3, elements.getChildCount());

        button(dialog, "SUBMIT").performClick();
        assertTrue(dialog.isShowing()); // the NPS score is mandatory
        assertEquals("Please complete the feedback form before submitting", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) elements.getChildAt(0).findViewById(R.id.nps_widget_ll_container)).getChildAt(8).performClick(); // 9 of 10
        ((RatingBar) elements.getChildAt(1).findViewById(R.id.compact_rating_rb_rating_bar)).setRating(4);
        ((EditText) elements.getChildAt(2).findViewById(R.id.compact_comment_cet_field)).setText("More rotis please");
        button(dialog, "SUBMIT").performClick();
        assertFalse(dialog.isShowing());
        // The thanks toast follows the server's reply, so the test waits for it.
        AppDriver.waitFor("the thanks", () -> "Thanks! Your feedback helps us cook better.".equals(ShadowToast.getTextOfLatestToast()));

        // The server keeps the answer: the next dialog for Asha is the promo, and the app won't show this one again.
        assertEquals("promo-yum20", AppDriver.ask("/v2/dialog/get?locality_id=1").getJSONObject("data").getString("id"));
        // The stored dialog_frequency must be 0 after the submit; the -1 default makes a missing
        // key fail.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("dialog_frequency", -1));
    }

    @Test
    public void promoButtonsAndFrequency() throws Exception {
        // Edits the stub data before the server starts. The second dialog entry gets frequency 3,
        // a class button, a redirect button and a true_false element.
        server = AppDriver.startServer(data -> {
            JSONObject promo = data.getJSONArray("dialogs").getJSONObject(1).put("frequency", 3);
            JSONArray buttons = promo.getJSONArray("buttons");
            buttons.put(new JSONObject().put("text", "SEE OFFERS").put("action_type", "class").put("action_param", OffersActivity.class.getName()));
            buttons.put(new JSONObject().put("text", "WHAT'S NEW").put("action_type", "redirect").put("action_param", "https://www.foodapp.example/pages/whats-new"));
            promo.getJSONArray("elements").put(new JSONObject().put("id", "b1").put("tag_name", "veg").put("title", "Vegetarian?").put("action_type", "true_false"));
        });

        DialogGraphic first = home(); // 1 of 3
        assertEquals("20% off, every meal", MyOrdersTest.text(first.getWindow().getDecorView(), R.id.change_password_dialog_btv_title));
        ViewGroup elements = first.findViewById(R.id.graphic_dialog_ll_element_parent);
        assertEquals(2, elements.getChildCount()); // the copy-coupon and a yes/no element
        assertEquals("Vegetarian?", findText(elements.getChildAt(1), "Vegetarian?").getText().toString());
        TextView coupon = findText(elements, "YUM20");
        // Clicking the coupon copies its code to the clipboard, which is checked through the
        // primary clip.
        coupon.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YUM20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A redirect button opens the page with an ACTION_VIEW intent and leaves the dialog open,
        // unlike the class button below.
        button(first, "WHAT'S NEW").performClick();
        assertTrue(first.isShowing());
        // The intent is read from the application's shadow, not the dialog's activity, because
        // that is where this started activity is recorded.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.foodapp.example/pages/whats-new", page.getDataString());
        button(first, "SEE OFFERS").performClick();
        // A class button dismisses the dialog and starts the activity named in action_param.
        assertFalse(first.isShowing());
        assertEquals(OffersActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        DialogGraphic second = home(); // 2 of 3
        // REFER A FRIEND comes from the promo's existing buttons in the stub data, not from the
        // two added above.
        button(second, "REFER A FRIEND").performClick();
        assertFalse(second.isShowing());
        assertEquals(ReferralScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        DialogGraphic third = home(); // 3 of 3
        button(third, "GOT IT").performClick();
        assertFalse(third.isShowing());

        assertNull(home()); // the server still offers it, the app has shown it its 3 times
    }

    /**
     * Depth-first search for the first TextView whose text contains the string, so a partial label
     * matches. Returns null when nothing matches.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
