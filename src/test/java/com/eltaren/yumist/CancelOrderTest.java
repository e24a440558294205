/*
 * Drives cancelling an order from its status screen against a local ApiServer, checking both the
 * screen and the server's records. Each test signs in and places a real order through
 * RequestPlaceOrder. It then reaches that order by opening the thank-you screen and following
 * TRACK ORDER into the orders list. Wallet balance, paneer stock and the order's history entry are
 * read straight from the server before and after, so a cancel is judged by what it restores, not
 * only by its toast. The third test points the server address system property at an unreachable
 * server and restores it before retrying.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaren.models.UserSession;
import com.eltaren.network.RequestPlaceOrder;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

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

/** Job 20: cancel an order from its status screen (reached from the thank-you screen's TRACK ORDER). */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

    private ApiServer server;
    /** start of the slot of the order placed by placeOrder, in epoch seconds */
    private long slotStart;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every order is placed on a fresh server by a signed-in user.
        server = AppDriver.startServer();
        AppDriver.signIn("9876543210", "asha@123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Places 2 x Paneer Butter Masala for Asha's home in the first open slot, cash with YumCash first, through the app's place-order request. */
    private String placeOrder() throws Exception {
        JSONArray days = AppDriver.ask("/v2/slot/get-by-zone-and-threshold-and-vendor?locality_id=1").getJSONObject("data").getJSONArray("slots");
        JSONObject slot = null;
        // Walks the days in order and, within a day, the slots in order, stopping at the first
        // enabled one; the served data must hold at least one enabled slot, since past the last
        // day getJSONObject throws.
        for (int d = 0; slot == null; d++) {
            JSONArray slots = days.getJSONObject(d).getJSONArray("slots");
            for (int i = 0; slot == null && i < slots.length(); i++) if (slots.getJSONObject(i).getBoolean("is_enabled")) slot = slots.getJSONObject(i);
        }
        // Kept for the second test, which sets the server clock relative to it.
        slotStart = slot.getLong("timestamp");
        // Dish id "1" with quantity 2; paneerStock reads the same id "1" in inventory_data, so the
        // order takes 2 from that count.
        JSONObject cart = new JSONObject().put("dishes", new JSONObject().put("1", new JSONObject().put("quantity", 2)))
                .put("locality_id", "1").put("slot_id", slot.getInt("id"));
        JSONObject order = new JSONObject().put("address_id", "1").put("cart", cart).put("payment_method", "COD").put("use_yumcash", true);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // The callback stores the server's JSON answer, and the wait below polls until it arrives.
        new RequestPlaceOrder(order, reply::set).execute();
        AppDriver.waitFor("the order to be placed", () -> reply.get() != null);
        return reply.get().getJSONObject("data").getString("order_id");
    }

    /** The thank-you screen as the payment screen opens it, then TRACK ORDER, then the order's row. */
    private OrderStatus openPlacedOrder(String orderId) {
        // The extras are only display text for the thank-you screen; the order itself is already
        // on the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThankYouScreen.class)
                .putExtra("order_details", "Paneer Butter Masala x 2\n").putExtra("total_cost", "Rs. 313");
        ThankYouScreen thanks = Robolectric.buildActivity(ThankYouScreen.class, intent).setup().get();
        // Calls TRACK ORDER's click handler directly, with no view.
        thanks.goToOrderStatus(null); // TRACK ORDER
        // Follows the activity the thank-you screen started to the orders list, then opens the row
        // with this order id.
        return MyOrdersTest.openOrder(AppDriver.follow(thanks, ShowMyOrders.class), orderId);
    }

    private static double balance() throws Exception {
        return AppDriver.ask("/v2/yumcash/get").getJSONObject("data").getDouble("amount");
    }

    private static int paneerStock() throws Exception {
        return AppDriver.ask("/v2/get-menu-all-vendors?locality_id=1").getJSONObject("data").getJSONObject("inventory_data").getInt("1");
    }

    private static JSONObject serverOrder(String orderId) throws Exception {
        JSONArray orders = AppDriver.ask("/v2/order/history").getJSONObject("data").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("order_id").equals(orderId)) return orders.getJSONObject(i);
        // Null when no order in the history has the id; callers then fail on the getString that
        // follows.
        return null;
    }

    @Test
    public void yesCancelsTheOrderOnTheServer() throws Exception {
        double balanceBefore = balance();
        int stockBefore = paneerStock();
        String orderId = placeOrder();
        assertEquals(0, balance(), 0.001); // the whole wallet went into the order
        assertEquals(stockBefore - 2, paneerStock());

        OrderStatus status = openPlacedOrder(orderId);
        TextView cta = status.findViewById(R.id.order_status_rb_cta);
        assertEquals("CANCEL ORDER", cta.getText().toString());
        cta.performClick();
        // The button stays disabled while the confirm dialog is up, so a second tap cannot open
        // another.
        assertFalse(cta.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to cancel order #" + orderId, ((TextView) dialog.findViewById(R.id.cancel_order_dialog_ctv_message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.cancel_order_dialog_cet_reason)).setText("Plans changed");
        dialog.findViewById(R.id.cancel_order_dialog_bb_confirm_button).performClick(); // Yes

        // The status screen finishes once the server confirms the cancel.
        AppDriver.waitFor("the screen to close", status::isFinishing);
        assertFalse(dialog.isShowing());
        assertEquals("Order cancelled. Rs 150 has been refunded to your YumCash. Can't wait to serve you again :)", ShadowToast.getTextOfLatestToast());
        JSONObject held = serverOrder(orderId);
        assertEquals("Cancelled", held.getString("status"));
        assertEquals("Plans changed", held.getString("cancel_reason"));
        // Cancelling refunds the wallet in full and puts both portions back in stock.
        assertEquals(balanceBefore, balance(), 0.001);
        assertEquals(stockBefore, paneerStock());
    }

    @Test
    public void noKeepsTheOrderAndARefusalIsShown() throws Exception {
        String orderId = placeOrder();
        OrderStatus status = openPlacedOrder(orderId);
        View cta = status.findViewById(R.id.order_status_rb_cta);

        cta.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_order_dialog_bb_cancel_button).performClick(); // No
        // Choosing No dismisses the dialog and re-enables the button, and the order stays
        // cancellable on the server.
        AppDriver.waitFor("the button to come back", cta::isEnabled);
        assertFalse(dialog.isShowing());
        assertTrue(serverOrder(orderId).getBoolean("is_cancellable"));

        // The kitchen starts on the order while the screen is open.
        server.setClock(Clock.fixed(Instant.ofEpochSecond(slotStart - 30 * 60), ZoneId.of("Asia/Kolkata")));
        // The fixed clock is 30 minutes (1800 s) before the slot's start; from that time the
        // server refuses the cancel and reports the order as being cooked.
        cta.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_dialog_bb_confirm_button).performClick(); // Yes
        // Waits for any toast, because a refused cancel neither closes the screen nor leaves the
        // button disabled.
        AppDriver.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(cta.isEnabled());
        assertEquals("Sorry, this order can't be cancelled any more. The kitchen has started on it.", ShadowToast.getTextOfLatestToast());
        assertFalse(status.isFinishing());
        assertEquals("Being cooked", serverOrder(orderId).getString("status"));
    }

    /** Offline, Yes offers RETRY; back online, RETRY cancels the order with the reason given. */
    @Test
    public void aLostConnectionOffersRetry() throws Exception {
        String orderId = placeOrder();
        OrderStatus status = openPlacedOrder(orderId);
        View cta = status.findViewById(R.id.order_status_rb_cta);
        // Saved so the live server address can be put back before RETRY.
        String live = System.getProperty("yumist.server");
        // Requests made after this go to a closed server, so the cancel fails to connect.
        System.setProperty("yumist.server", DrawerScreensTest.closedServer());
        cta.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cancel_order_dialog_cet_reason)).setText("Plans changed");
        dialog.findViewById(R.id.cancel_order_dialog_bb_confirm_button).performClick(); // Yes
        // A failed cancel shows the full-screen overlay with the unreachable message and a RETRY
        // button.
        AppDriver.waitFor("the retry view", () -> status.findViewById(R.id.global_rl_overlay).getVisibility() == View.VISIBLE);
        assertEquals(MyApplication.serverUnreachableMessage, MyOrdersTest.text(status, R.id.global_ctv_graphic_overlay_text_top));
        assertTrue(cta.isEnabled());
        assertEquals("Couldn't cancel order", ShadowToast.getTextOfLatestToast());

        System.setProperty("yumist.server", live);
        // RETRY sends the cancel again, now to the live server; the reason stored below shows the
        // text typed before going offline was kept.
        status.findViewById(R.id.graphic_rb_button).performClick(); // RETRY
        AppDriver.waitFor("the screen to close", status::isFinishing);
        assertEquals("Plans changed", serverOrder(orderId).getString("cancel_reason"));
    }
}
