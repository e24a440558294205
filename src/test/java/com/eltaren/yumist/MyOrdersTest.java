/*
 * Checks the order history reached from the drawer. Signed out it shows the empty state; signed in
 * it shows the list and one order's status screen. It also checks a retry after a failed load, and
 * a login prompt when the server no longer knows the token. Static helpers open the screens, find
 * a row by its order id, and read texts or label and field pairs; other tests use them as well.
 * Opening an order passes the started intent through a Parcel before the status screen is built.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.customViews.OrderListItem;
import com.eltaren.models.Order;
import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Job 19: my orders from the drawer, the empty state when signed out, an order's status screen. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens My orders from the home screen's drawer, as a user does. */
    static ShowMyOrders openMyOrders() {
        return AppDriver.openFromDrawer("My orders", ShowMyOrders.class);
    }

    /** Waits for the order list and taps the row of the given order. */
    static OrderStatus openOrder(ShowMyOrders orders, String orderId) {
        RecyclerView list = orders.findViewById(R.id.orders_rv_recycler);
        // Rows exist only after the list has loaded and been bound, so the wait polls rowOf until
        // the row appears.
        AppDriver.waitFor("the order list", () -> rowOf(list, orderId) != null);
        rowOf(list, orderId).performClick();
        // The click may start the next screen only after posted work has run, hence a second wait
        // before the intent is taken.
        AppDriver.waitFor("OrderStatus to be started", () -> shadowOf(orders).peekNextStartedActivity() != null);
        // On a device the Order extra reaches the next screen through a Parcel; so it does here.
        Parcel parcel = Parcel.obtain();
        shadowOf(orders).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled once the intent has been read from it.
        parcel.recycle();
        // The Order extra is a custom Parcelable, so the extras need the app's class loader to be
        // unparcelled when the status screen reads them.
        intent.setExtrasClassLoader(Order.class.getClassLoader());
        assertEquals(OrderStatus.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderStatus.class, intent).setup().get();
    }

    /**
     * Scans only the RecyclerView's attached children, so a row scrolled out of view is not found.
     * It returns null when nothing matches, which the callers' waits rely on.
     */
    static View rowOf(RecyclerView list, String orderId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderId.equals(text(list.getChildAt(i), R.id.order_ctv_id))) return list.getChildAt(i);
        }
        return null;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Casts to TextView, so the id must name a TextView under parent; an id not found there throws
     * a NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A FieldWithLabel as "label: field". */
    static String field(Activity a, int id) {
        View f = a.findViewById(id);
        // Joins the label and field views of the FieldWithLabel, so a total reads as "Total cost:
        // Rs. 281/-".
        return text(f, R.id.label_field_ctv_label) + ": " + text(f, R.id.label_field_ctv_field);
    }

    @Test
    public void signedOutShowsTheEmptyState() {
        ShowMyOrders orders = openMyOrders();
        AppDriver.waitFor("the empty state", () -> orders.findViewById(R.id.global_rl_overlay).getVisibility() == View.VISIBLE);
        assertEquals("Your first meal for today", text(orders, R.id.global_ctv_graphic_overlay_text_top));
        assertEquals("is just taps away.", text(orders, R.id.global_ctv_graphic_overlay_text_bottom));
        // Signed out, the adapter holds no rows at all, not merely hidden ones.
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.orders_rv_recycler)).getAdapter().getItemCount());

        orders.findViewById(R.id.graphic_rb_button).performClick(); // Keep it Yum
        Intent home = shadowOf(orders).getNextStartedActivity();
        assertEquals(HomeSlidingTab.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void listsTheOrdersAndShowsOneOrder() {
        AppDriver.signIn("9876543210", "asha@123");
        ShowMyOrders orders = openMyOrders();
        RecyclerView list = orders.findViewById(R.id.orders_rv_recycler);
        AppDriver.waitFor("the order list", () -> rowOf(list, "YM1001") != null);
        // A count of 1 shows that the list holds only the signed-in account's orders.
        assertEquals(1, list.getAdapter().getItemCount()); // only Asha's own order
        assertEquals("Delivered", text(rowOf(list, "YM1001"), R.id.order_ctv_status));
        assertEquals("12:30 PM - 1:00 PM", text(rowOf(list, "YM1001"), R.id.order_ctv_date));
        assertEquals(View.GONE, orders.findViewById(R.id.global_rl_overlay).getVisibility());

        OrderStatus status = openOrder(orders, "YM1001");
        assertEquals("#YM1001", status.getTitle().toString());
        assertEquals("Scheduled time: 12:30 PM - 1:00 PM", field(status, R.id.order_status_fwl_slot));
        assertEquals("Address: Home: Flat 204, Lakeview Apartments, 5th Cross, Near Forum Mall, Koramangala, Bangalore", field(status, R.id.order_status_fwl_address));
        // Rajma Chawal Box 169 + 2 x Masala Chaas 35, delivery 30, 5% tax on 239, no discount
        assertEquals(View.VISIBLE, status.findViewById(R.id.order_status_cv_summary_card).getVisibility());
        assertEquals(View.VISIBLE, status.findViewById(R.id.order_status_cv_payment_card).getVisibility());
        // Worked total: 169 + 70 = 239, tax 11.95, delivery 30, giving 280.95. It is shown rounded
        // as 281, while the tax keeps its two decimals.
        assertEquals("Total cost: Rs. 281/-", field(status, R.id.order_status_fwl_total_cost));
        assertEquals("Discount: Rs. 0/-", field(status, R.id.order_status_fwl_total_discount));
        assertEquals("Tax: Rs. 11.95/-", field(status, R.id.order_status_fwl_total_tax));
        assertEquals("Delivery charges: Rs. 30/-", field(status, R.id.order_status_fwl_delivery_charge));
        assertEquals("Payment Method: COD", field(status, R.id.order_status_fwl_payment_mode));
        assertEquals("Status: Paid", field(status, R.id.order_status_fwl_payment_status));
        ImageView image = status.findViewById(R.id.order_status_iv_status);
        // The status image is matched by the resource it was created from; a delivered order shows
        // the completed drawable.
        assertEquals(R.drawable.completed, shadowOf(image.getDrawable()).getCreatedFromResId());

        LinearLayout dishes = status.findViewById(R.id.order_status_ll_dish_details_go_here);
        assertEquals(3, dishes.getChildCount()); // the heading row, then one row per dish
        OrderListItem chaas = (OrderListItem) dishes.getChildAt(1); // dishes in id order
        // The three views are joined with spaces: the upper-cased name, the quantity 2, and the
        // line cost 2 x 35 = 70.
        assertEquals("MASALA CHAAS 2 70 /-", chaas.nameText.getText() + " " + chaas.quantityText.getText() + " " + chaas.costText.getText());
        assertEquals("FEEDBACK", ((TextView) status.findViewById(R.id.order_status_rb_cta)).getText().toString());
        // Opening the status screen must not start anything by itself.
        assertNull(shadowOf(status).getNextStartedActivity());
    }

    /** The server out of reach (the phone online), the screen offers RETRY, which lists the orders once it answers. */
    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        AppDriver.signIn("9876543210", "asha@123");
        String live = System.getProperty("yumist.server");
        // The test relies on the app reading this property when it makes a request. Swapping it
        // points the screen at an address that gives no answer, and the live value is restored
        // before RETRY.
        System.setProperty("yumist.server", DrawerScreensTest.closedServer());
        ShowMyOrders orders = openMyOrders();
        AppDriver.waitFor("the error", () -> orders.findViewById(R.id.global_rl_overlay).getVisibility() == View.VISIBLE);
        assertEquals(MyApplication.errorTitle, text(orders, R.id.global_ctv_graphic_overlay_text_top));
        System.setProperty("yumist.server", live);
        AppDriver.click(orders, "RETRY");
        AppDriver.waitFor("the order list", () -> rowOf(orders.findViewById(R.id.orders_rv_recycler), "YM1001") != null);
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        AppDriver.signIn("9876543210", "asha@123");
        // A new server holds none of the old sessions while the app keeps its token. The next load
        // is refused, and the screen sends the user to login, naming itself as the screen to
        // return to.
        server.stop(); // the server forgets its sessions
        server = AppDriver.startServer();
        ShowMyOrders orders = openMyOrders();
        LoginActivity login = AppDriver.follow(orders, LoginActivity.class);
        assertEquals(ShowMyOrders.class.getName(), login.getIntent().getStringExtra("post_login_activity"));
    }
}
