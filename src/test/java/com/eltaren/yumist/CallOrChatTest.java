/*
 * Checks, under Robolectric against a local ApiServer, that the Call and Chat toolbar items on the
 * orders list and on one order's status screen start a dial intent and a view intent. It also
 * checks that an empty chat address hides Chat on both screens while Call stays. Each test starts
 * its own server, with or without an edit to its data, and tearDown stops it.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.eltaren.models.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 22: call or chat about an order from the order list's and the order screen's menus. */
@RunWith(RobolectricTestRunner.class)
public class CallOrChatTest {

    /**
     * Assigned inside each test rather than in a setup method, because the second test starts the
     * server with edited data.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static MenuItem item(DrawerActivity screen, int id) {
        Toolbar bar = screen.findViewById(R.id.global_toolbar);
        // The toolbar menu may be filled in after the screen opens, so this waits until the item
        // exists before returning it.
        AppDriver.waitFor("the menu", () -> bar.getMenu().findItem(id) != null);
        return bar.getMenu().findItem(id);
    }

    /** Taps the menu item and returns what it started. */
    private static Intent tap(DrawerActivity screen, int id) {
        assertTrue(item(screen, id).isVisible());
        shadowOf(screen).clickMenuItem(id);
        // Null when the tap started no activity, which the second test relies on.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertCallAndChat(DrawerActivity screen) {
        Intent call = tap(screen, R.id.action_call_us);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:08040001234", call.getDataString());
        Intent chat = tap(screen, R.id.action_chat);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://www.foodapp.example/chat", chat.getDataString());
    }

    private static ShowMyOrders openSignedIn() {
        // Clears any token left in the static UserSession so the sign-in below starts without one.
        UserSession.setToken(null);
        AppDriver.signIn("9876543210", "asha@123");
        ShowMyOrders orders = MyOrdersTest.openMyOrders();
        // Waits for Call to become visible, since item visibility is set after the menu exists.
        AppDriver.waitFor("the call item", () -> item(orders, R.id.action_call_us).isVisible());
        return orders;
    }

    @Test
    public void dialsAndOpensTheChatFromBothMenus() throws Exception {
        server = AppDriver.startServer();
        ShowMyOrders orders = openSignedIn();
        assertCallAndChat(orders);
        assertCallAndChat(MyOrdersTest.openOrder(orders, "YM1001"));
    }

    @Test
    public void withoutAChatAddressChatIsNotAvailable() throws Exception {
        // Empties support.chat_url in the served data; the call number is left as it is.
        server = AppDriver.startServer(data -> data.getJSONObject("support").put("chat_url", ""));
        ShowMyOrders orders = openSignedIn();
        assertFalse(item(orders, R.id.action_chat).isVisible());
        OrderStatus status = MyOrdersTest.openOrder(orders, "YM1001");
        assertFalse(item(status, R.id.action_chat).isVisible());
        assertTrue(item(status, R.id.action_call_us).isVisible());

        shadowOf(status).clickMenuItem(R.id.action_chat); // its handler, as the menu calls it
        // The handler starts nothing and shows a toast instead.
        assertNull(shadowOf(status).getNextStartedActivity());
        assertEquals("Uh-oh! Chat isn't available right now.\nPlease reach out using the other options.", ShadowToast.getTextOfLatestToast());
    }
}
