/*
 * Takes a signed-in cart from review to payment and places a cash-on-delivery order. It then
 * checks the thank-you screen, the emptied Cart, and the server's history and stock for that
 * order. A second test applies a coupon on review and checks that backing out of payment first
 * asks, and clears the coupon only when confirmed. The tests share the static Cart with the app,
 * so its map and coupon code are read directly.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.eltaren.customViews.PaymentMethodView;
import com.eltaren.models.Cart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 12: place an order paying cash (payment-methods/get, yumcash/get, place-order), the thank-you screen; leaving payment clears the coupon. */
@RunWith(RobolectricTestRunner.class)
public class CashOrderTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Sets the server's time of day to 8:00 for each test; the time slot asserted in the
        // history depends on it.
        AppDriver.serverTime(server, 8, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cashOrderEndsOnThankYouScreenAndServerKeepsIt() throws Exception {
        // Locality, phone, password, then the dish ids put in the cart.
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        assertEquals("Rs 226", ((TextView) payment.findViewById(R.id.total_cost_tv_val)).getText().toString());
        assertTrue(AppDriver.textShown(payment, "Paytm"));
        assertTrue(AppDriver.textShown(payment, "Cards & Netbanking"));
        // Asha's YumCash: 100 added and 50 for Ravi's order with her code
        assertTrue(AppDriver.textShown(payment, "Rs 150"));

        // Picks cash on delivery by the tile showing that name, then proceeds.
        tile(payment, "Cash on delivery").performClick();
        payment.proceedFab.performClick();
        ThankYouScreen thanks = AppDriver.follow(payment, ThankYouScreen.class);
        assertEquals("Rs 226", ((TextView) thanks.findViewById(R.id.thanks_ctv_total_cost)).getText().toString());
        String lines = ((TextView) thanks.findViewById(R.id.thanks_ctv_order_details)).getText().toString();
        assertTrue(lines, lines.contains("Rajma Chawal Box x 1"));
        assertTrue(lines, lines.contains("Masala Chaas x 1"));
        // A placed order empties the static cart and clears its coupon.
        assertTrue(Cart.getCartMap().isEmpty());
        assertEquals("", Cart.couponCode);

        // Reads the first order in the history as the one just placed.
        JSONObject order = AppDriver.ask("/v2/order/history").getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        assertEquals("Order received", order.getString("status"));
        assertEquals("12:00 PM - 12:30 PM", order.getString("time_slot"));
        assertTrue(order.getString("address").contains("Flat 204, Lakeview Apartments"));
        JSONObject summary = order.getJSONObject("order_summary");
        assertEquals("226", summary.getString("total_cost"));
        assertEquals("226", summary.getString("amount_to_pay"));
        assertEquals(2, summary.getJSONArray("dish_details").length());
        assertEquals("COD", order.getJSONObject("payment_details").getString("payment_method"));
        assertEquals("Pay on delivery", order.getJSONObject("payment_details").getString("payment_status"));
        // The stock is taken: 50 Masala Chaas in Koramangala before
        JSONObject stock = AppDriver.ask("/v2/get-menu-all-vendors?locality_id=1").getJSONObject("data").getJSONObject("inventory_data");
        // Dish id 16 went into the cart once, so its Koramangala stock drops from 50 to 49.
        assertEquals(49, stock.getInt("16"));
    }

    @Test
    public void leavingPaymentAsksToClearTheCoupon() {
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16", "14");
        ReviewOrderActivity review = AppDriver.openReview(home);
        ((TextView) review.findViewById(R.id.review_order_coupon_code)).setText("YUM20");
        review.findViewById(R.id.apply_coupon_tv).performClick();
        AppDriver.reviewed(review);
        PaymentActivity payment = AppDriver.proceedToPayment(review);
        // With the coupon and a third dish, id 14, the total differs from the first test's.
        assertEquals("Rs 229", ((TextView) payment.findViewById(R.id.total_cost_tv_val)).getText().toString());

        payment.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.textShown(dialog.getWindow().getDecorView(), "Going back will clear your applied coupon. You may re-apply it later :)"));
        // The negative button keeps the coupon and leaves payment open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertFalse(payment.isFinishing());

        payment.onBackPressed();
        // Confirming with the positive button clears the coupon, shows a toast and closes payment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("payment to close", payment::isFinishing);
        assertEquals("Coupon removed", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertEquals("", Cart.couponCode);
    }

    static PaymentMethodView tile(PaymentActivity payment, String name) {
        // Finds the payment method tile in the container that shows the given name;
        // package-visible so other tests can pick a method.
        return AppDriver.find(payment.findViewById(R.id.payment_ll_payment_method_container), PaymentMethodView.class,
                v -> AppDriver.textShown(v, name));
    }
}
