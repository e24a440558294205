/*
 * Drives an online card payment end to end against a local API server. The app places the order,
 * hands checkout options to Razorpay's Checkout, then reports the outcome back to the server. The
 * first attempt is answered unpaid, so the test expects a failure toast, no new screen, the cart
 * still holding its two items, and the server marking that order cancelled with a failed payment.
 * The second attempt has a paid answer queued and must reach the thank-you screen with an order
 * the server records as paid. Each test gets a fresh server in setUp, which tearDown stops.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.eltaren.models.Cart;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 13: pay online: place-order, Razorpay Checkout (stand-in), razorpay/pay; unpaid, then paid. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Pins the server's clock at 8, 0 so the order's timing does not depend on when the test
        // runs.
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
        CashOrderTest.tile(payment, "Cards & Netbanking").performClick();
        // Clears earlier toasts so the wait below ends only on a toast raised by this payment
        // attempt.
        ShadowToast.reset();
        payment.proceedFab.performClick();
        // The payment result arrives asynchronously, so the test polls until a toast appears
        // instead of asserting right after the click.
        AppDriver.waitFor("the payment's outcome", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong and we couldn't complete the payment. Please try again in a while.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
        // The failed attempt must leave the cart as it was, so the retry below can order the same
        // two items again.
        assertEquals(2, Cart.getCartMap().size());

        JSONObject options = Checkout.getLastOptions();
        // The amount goes to Checkout in paise: the Rs 226 total shown later, times 100, gives
        // 22600.0.
        assertEquals("22600.0", options.getString("amount"));
        assertEquals("INR", options.getString("currency"));
        assertEquals("9876543210", options.getJSONObject("prefill").getString("contact"));
        assertEquals("addMoneyAndOrder", options.getJSONObject("notes").getString("type"));
        // The order id travels in the checkout notes, so the server's history can be searched for
        // the order this attempt created.
        String failedOrder = options.getJSONObject("notes").getString("order_id");
        JSONObject failed = order(failedOrder);
        assertEquals("Cancelled", failed.getString("status"));
        assertEquals("Payment failed", failed.getJSONObject("payment_details").getString("payment_status"));

        // Again, and this time the payment goes through
        Checkout.answerPaidOnce("pay_test_13");
        // With a paid answer queued just before, this second click places a new order, whose id is
        // read from the latest options rather than reusing the failed one.
        payment.proceedFab.performClick();
        ThankYouScreen thanks = AppDriver.follow(payment, ThankYouScreen.class);
        assertEquals("Rs 226", ((android.widget.TextView) thanks.findViewById(R.id.thanks_ctv_total_cost)).getText().toString());
        JSONObject paid = order(Checkout.getLastOptions().getJSONObject("notes").getString("order_id"));
        assertEquals("Order received", paid.getString("status"));
        assertEquals("RAZORPAY", paid.getJSONObject("payment_details").getString("payment_method"));
        assertEquals("Paid", paid.getJSONObject("payment_details").getString("payment_status"));
        assertEquals("Paid", paid.getJSONObject("order_summary").getString("amount_to_pay"));
    }

    /** The order as the server's order history shows it. */
    static JSONObject order(String orderId) throws Exception {
        // Fetches the whole order history and scans it in order for a matching order_id. It fails
        // the test with an AssertionError if none matches; PaytmPaymentTest reuses it.
        org.json.JSONArray orders = AppDriver.ask("/v2/order/history").getJSONObject("data").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("order_id").equals(orderId)) return orders.getJSONObject(i);
        throw new AssertionError("no order " + orderId);
    }
}
