/*
 * Drives the like toggle of a compact dish row on the make-your-own-mealbox screen for a signed-in
 * user, and checks both the icon and the server's record. The icon is read back as the drawable
 * resource it was created from. The server side is read by fetching the full menu and looking up
 * is_liked for a dish id. The server write happens after the tap, so each server check is polled
 * with waitFor rather than asserted at once.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.eltaren.customViews.DishViewCompact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Job 6: like a dish in a compact dish row (make your own mealbox), signed in; the server keeps the like.
 * As written, DishViewCompact.bind hides the like button on every bind; the test taps the real button.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeDishTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likeAndUnlike() throws Exception {
        AppDriver.signIn("9876543210", "asha@123");
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        AppDriver.tapDrawerRow(home, "Make your own mealbox");
        MakeYourOwnMealBoxActivity myob = AppDriver.follow(home, MakeYourOwnMealBoxActivity.class);

        // Asha liked paneer butter masala before
        DishViewCompact paneer = AppDriver.scrollToRow(AppDriver.shownList(myob), DishViewCompact.class, "Paneer Butter Masala");
        // A dish already liked in the server's data starts with the filled heart, so the row must
        // take is_liked into account when it is bound.
        assertEquals(R.drawable.ic_favorite_black_18dp, icon(paneer));

        DishViewCompact rice = AppDriver.scrollToRow(AppDriver.shownList(myob), DishViewCompact.class, "Jeera Rice");
        assertEquals(R.drawable.ic_favorite_border_black_18dp, icon(rice));
        // The icon flips right after the click, before any server answer, so the first assertion
        // checks the local state only.
        rice.findViewById(R.id.dish_compact_ib_like).performClick();
        assertEquals(R.drawable.ic_favorite_black_18dp, icon(rice));
        // Dish id 7 is the rice row tapped above; the wait polls the menu until its is_liked turns
        // to 1.
        AppDriver.waitFor("the server to keep the like", () -> liked("7") == 1);

        rice.findViewById(R.id.dish_compact_ib_like).performClick();
        assertEquals(R.drawable.ic_favorite_border_black_18dp, icon(rice));
        AppDriver.waitFor("the server to drop the like", () -> liked("7") == 0);
        // Unliking one dish must leave the earlier like on dish 1 untouched.
        assertEquals(1, liked("1"));
    }

    /**
     * Compares resource ids rather than drawables: it reads the id that the like button's current
     * drawable was created from.
     */
    private static int icon(DishViewCompact dish) {
        return shadowOf(((ImageButton) dish.findViewById(R.id.dish_compact_ib_like)).getDrawable()).getCreatedFromResId();
    }

    /** is_liked of a dish of the make-your-own-mealbox screen, in the menu the server gives the signed-in user. */
    private static int liked(String dishId) {
        try {
            // Screen 3 is the make-your-own-mealbox screen in the menu data. Its tabs, sections
            // and items are searched in order, and the first item whose id matches gives the
            // answer.
            JSONArray tabs = AppDriver.ask("/v2/get-menu-all-vendors?locality_id=1").getJSONObject("data").getJSONObject("screens")
                    .getJSONObject("3").getJSONArray("tabs");
            for (int t = 0; t < tabs.length(); t++) {
                JSONArray sections = tabs.getJSONObject(t).getJSONArray("sections");
                for (int s = 0; s < sections.length(); s++) {
                    JSONArray items = sections.getJSONObject(s).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        if (dishId.equals(item.optString("id"))) {
                            return item.getInt("is_liked");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // JSON or request failures are rethrown as an AssertionError, since the method
            // declares no checked exceptions and is called inside lambdas.
            throw new AssertionError(e);
        }
        // Reached only when no item in any tab has the id, which points to the menu data rather
        // than to an unliked dish.
        throw new AssertionError("no dish " + dishId);
    }
}
