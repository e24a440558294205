/*
 * Drives the app against a local ApiServer and the Razorpay Checkout stub to check paying with the
 * YumCash wallet. Each test gets its own server, started in setUp and stopped in tearDown.
 * AppDriver takes the app from home through review to PaymentActivity. The first test places two
 * orders on one server, so the balance left by the first (Rs 150 less 142 leaves 8) shapes the
 * second. The second test rebuilds the server from edited data to check which payment method is
 * picked before the user chooses.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 15: pay with YumCash: in full (the server debits the wallet), or partly with the rest online (add-money-and-order). */
@RunWith(RobolectricTestRunner.class)
public class YumCashPaymentTest {

    /**
     * Reassigned by walletListedFirstIsPickedByItself, so tearDown stops whichever server is
     * current.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.serverTime(server, 8, 0);
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that fails, so no server is left running.
        server.stop();
    }

    @Test
    public void walletPaysInFullThenPartlyWithTheRestOnline() throws Exception {
        // Dal Makhani: 107.10 + 30 + 5.36 tax = 142, within Asha's Rs 150
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "2");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        CashOrderTest.tile(payment, "YumCash").performClick();
        // Hidden because the balance covers the whole 142, so placeOrder takes its YUMCASH-in-full
        // branch and debits the wallet at once.
        assertEquals(View.GONE, payment.findViewById(R.id.payment_ll_partial_layout).getVisibility());
        payment.proceedFab.performClick();
        AppDriver.follow(payment, ThankYouScreen.class);
        assertEquals(8.0, balance(), 0.001);
        JSONObject full = OnlinePaymentTest.order(firstOrderId());
        assertEquals("YUMCASH", full.getJSONObject("payment_details").getString("payment_method"));
        assertEquals("Paid", full.getJSONObject("payment_details").getString("payment_status"));

        // 226 with Rs 8 left: the panel asks how to pay the other 218
        home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        CashOrderTest.tile(payment, "YumCash").performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payment_ll_partial_layout).getVisibility());
        assertEquals("Your YumCash covers part of this order. Choose how to pay the remaining Rs 218:",
                ((TextView) payment.findViewById(R.id.payment_btv_partial_message)).getText().toString());
        payment.proceedFab.performClick();
        // Proceeding before choosing how to pay the rest only shows a toast, and no next activity
        // may start.
        assertEquals("Please select how you'd like to pay the remaining amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());

        payment.findViewById(R.id.payment_rb_partial_method_online).performClick();
        // Arms the Checkout stub so that its next open() answers onPaymentSuccess; without this
        // the payment would fail.
        Checkout.answerPaidOnce("pay_test_15");
        payment.proceedFab.performClick();
        AppDriver.follow(payment, ThankYouScreen.class);
        // Razorpay amounts are in paise: the remaining 218 times 100, sent as the string form of a
        // double.
        assertEquals("21800.0", Checkout.getLastOptions().getString("amount"));
        // The order id is read from the options' notes, because this order is found through its
        // payment rather than through the history.
        JSONObject partly = OnlinePaymentTest.order(Checkout.getLastOptions().getJSONObject("notes").getString("order_id"));
        assertEquals("YUMCASH", partly.getJSONObject("payment_details").getString("payment_method"));
        assertEquals("Paid", partly.getJSONObject("payment_details").getString("payment_status"));
        // The 218 paid online went into the wallet and the order took all 226 from it
        assertEquals(0.0, balance(), 0.001);
    }

    @Test
    public void walletListedFirstIsPickedByItself() throws Exception {
        // Cash is off and YumCash listed first: the screen picks YumCash, with the panel for the rest of 226
        server.stop();
        server = AppDriver.startServer(data -> {
            JSONArray methods = data.getJSONArray("payment_methods");
            // Disables the first listed method and moves the fourth to the front, leaving the
            // other three in their old order.
            methods.getJSONObject(0).put("is_enabled", 0);
            data.put("payment_methods", new JSONArray().put(methods.get(3)).put(methods.get(0)).put(methods.get(1)).put(methods.get(2)));
        });
        AppDriver.serverTime(server, 8, 0);
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        assertTrue(CashOrderTest.tile(payment, "YumCash").isSelected());
        assertFalse(CashOrderTest.tile(payment, "Cards & Netbanking").isSelected());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payment_ll_partial_layout).getVisibility());
    }

    private static double balance() throws Exception {
        // The amount field is Store.balance for the logged-in user.
        return AppDriver.ask("/v2/yumcash/get?screen=profile").getJSONObject("data").getDouble("amount");
    }

    /**
     * Api.history sorts orders newest first, so index 0 is the order just placed.
     */
    private static String firstOrderId() throws Exception {
        return AppDriver.ask("/v2/order/history").getJSONObject("data").getJSONArray("orders").getJSONObject(0).getString("order_id");
    }
}
