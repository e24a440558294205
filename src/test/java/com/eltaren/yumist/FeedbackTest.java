/*
 * Tests the feedback form of a delivered order: each test signs in straight through AppDriver,
 * then reaches the form from the order's status screen using MyOrdersTest's helpers. Submit stays
 * disabled until both rating cards have a rating; submitting closes the form, and the order
 * history then shows feedback as given. Opening the form again for the same order shows the error
 * overlay.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaren.customViews.ToggleSwitchWidget;
import com.eltaren.models.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 21: feedback on a delivered order, from its status screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Signed in before each test, so the order history opens for a signed-in user.
        AppDriver.signIn("9876543210", "asha@123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FeedbackFormActivity openFeedback() {
        // Opens My orders, then the status screen of order YM1001.
        OrderStatus status = MyOrdersTest.openOrder(MyOrdersTest.openMyOrders(), "YM1001");
        status.findViewById(R.id.order_status_rb_cta).performClick(); // FEEDBACK
        return AppDriver.follow(status, FeedbackFormActivity.class);
    }

    @Test
    public void submitsTheFormOnceEveryRatingIsSet() throws Exception {
        FeedbackFormActivity form = openFeedback();
        assertEquals("Order #YM1001", form.getTitle().toString());
        LinearLayout cards = form.findViewById(R.id.feedback_ll_cards_go_here);
        // The four cards load from the server: two ratings, a yes/no switch and a comment field.
        AppDriver.waitFor("the feedback cards", () -> cards.getChildCount() == 4);
        assertEquals("How was the food?", MyOrdersTest.text(cards.getChildAt(0), R.id.rating_card_ctv_question_field));
        assertEquals("Did your order arrive on time?", MyOrdersTest.text(cards.getChildAt(2), R.id.boolean_card_ctv_question_field));
        assertTrue(((ToggleSwitchWidget) cards.getChildAt(2).findViewById(R.id.boolean_card_tsw_widget)).isChecked()); // the form's own answer, Yes
        View submit = form.findViewById(R.id.feedback_rb_submit);
        // Submit starts disabled because no rating has been set yet.
        assertFalse(submit.isEnabled());

        ((RatingBar) cards.getChildAt(0).findViewById(R.id.rating_card_rb_rating_bar)).setRating(4);
        assertFalse(submit.isEnabled()); // the delivery is not rated yet
        ((RatingBar) cards.getChildAt(1).findViewById(R.id.rating_card_rb_rating_bar)).setRating(5);
        // With both rating bars set, submit becomes enabled.
        assertTrue(submit.isEnabled());
        TextView yes = cards.getChildAt(2).findViewById(R.id.toggle_bb_right);
        // the borderless button style sets the label level with the switch
        assertEquals(Gravity.CENTER_VERTICAL, yes.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        yes.performClick();
        ((EditText) cards.getChildAt(3).findViewById(R.id.card_comment_cet_field)).setText("Loved the box");

        submit.performClick();
        // A successful submit closes the form.
        AppDriver.waitFor("the form to close", form::isFinishing);
        assertEquals("Feedback submitted. Thanks :)", ShadowToast.getTextOfLatestToast());
        // The first order in the history now carries feedback_given set to true.
        JSONObject held = AppDriver.ask("/v2/order/history").getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        assertTrue(held.getBoolean("feedback_given"));

        // The form can't be had twice for one order.
        FeedbackFormActivity again = openFeedback();
        // A second load of the form for this order fails and shows the error overlay.
        AppDriver.waitFor("the error overlay", () -> again.findViewById(R.id.global_rl_overlay).getVisibility() == View.VISIBLE);
        assertEquals("Couldn't load feedback", MyOrdersTest.text(again, R.id.global_ctv_graphic_overlay_text_top));
    }
}
