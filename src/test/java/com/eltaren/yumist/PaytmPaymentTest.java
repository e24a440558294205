/*
 * Drives a Paytm payment through the app and the local server. The app places the order, hands the
 * parameters to the Paytm SDK, then posts the result back. The first attempt gets an unpaid answer
 * and must leave a cancelled order, the full cart and no new screen. The second attempt, with a
 * paid answer queued, must end on the thank-you screen with an empty cart and a paid order.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.eltaren.models.Cart;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiServer;

/** Job 14: pay with Paytm: place-order, the Paytm SDK (stand-in), order/post-payment; unpaid, then paid. */
@RunWith(RobolectricTestRunner.class)
public class PaytmPaymentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.serverTime(server, 8, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unpaidShowsFailureThenPaidEndsOnThankYou() throws Exception {
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        CashOrderTest.tile(payment, "Paytm").performClick();
        // Cleared so the wait below ends only on a toast from this attempt.
        ShadowToast.reset();
        payment.proceedFab.performClick();
        AppDriver.waitFor("the payment's outcome", () -> ShadowToast.getLatestToast() != null);
        // The parameters the app handed to the SDK. Here the amount is sent as whole rupees, 226,
        // and the new order's id comes back under ORDER_ID.
        Map<String, String> sent = PaytmPGService.getLastOrder().getParams();
        assertEquals("226", sent.get("TXN_AMOUNT"));
        assertEquals("9876543210", sent.get("MOBILE_NO"));
        String failedOrder = sent.get("ORDER_ID");
        // The failure message carries the cancelled order's id, which is why the id is read from
        // the sent parameters before this check.
        assertEquals("Your Paytm payment didn't go through, so order " + failedOrder + " was cancelled. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals(2, Cart.getCartMap().size());
        JSONObject failed = OnlinePaymentTest.order(failedOrder);
        assertEquals("Cancelled", failed.getString("status"));
        assertEquals("Payment failed", failed.getJSONObject("payment_details").getString("payment_status"));

        // Again, and this time Paytm takes the money
        PaytmPGService.answerPaidOnce("TXN-14");
        // Retrying places a fresh order, so the paid order is looked up below by the id in the
        // latest parameters, not the failed one.
        payment.proceedFab.performClick();
        ThankYouScreen thanks = AppDriver.follow(payment, ThankYouScreen.class);
        assertEquals("Rs 226", ((TextView) thanks.findViewById(R.id.thanks_ctv_total_cost)).getText().toString());
        // Only the paid order empties the cart; the failed attempt above left both items in it.
        assertTrue(Cart.getCartMap().isEmpty());
        JSONObject paid = OnlinePaymentTest.order(PaytmPGService.getLastOrder().getParams().get("ORDER_ID"));
        assertEquals("Order received", paid.getString("status"));
        assertEquals("PAYTM", paid.getJSONObject("payment_details").getString("payment_method"));
        assertEquals("Paid", paid.getJSONObject("payment_details").getString("payment_status"));
    }
}
