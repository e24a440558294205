/*
 * Exercises the home menu's cart through its dish rows on a local ApiServer. It covers adding and
 * removing with the round buttons, the count badge, the cart panel and its clear action. It also
 * covers the refusals for no locality, sold-out stock, a per-category limit and a dish from
 * another kitchen. Rows are found by dish name and read through small helpers: the last shown
 * number is the quantity, and the last and first RoundButton are plus and minus. Readability in
 * the cart panel is checked with a luminance contrast ratio between each text's colour and the
 * nearest solid background.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.eltaren.customViews.DishView;
import com.eltaren.customViews.RoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** Job 4: add and remove dishes with the cart's rules, and clear the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so stock taken in one test is not seen by another.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addRemoveAndClear() throws Exception {
        HomeSlidingTab home = AppDriver.homeIn("Kora", "Koramangala, Bangalore");
        TextView count = home.findViewById(R.id.global_ctv_cart_count);
        // The count badge is hidden while the cart is empty.
        assertFalse(count.isShown());
        AppDriver.showTab(home, "Tandoor");
        DishView tikka = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Tikka");
        plus(tikka).performClick();
        plus(tikka).performClick();
        assertEquals("2", quantity(tikka));
        assertEquals("2", count.getText().toString());
        assertTrue(home.findViewById(R.id.global_fab_proceed).isEnabled());
        minus(tikka).performClick();
        assertEquals("1", quantity(tikka));
        assertEquals("1", count.getText().toString());

        // All three of Koramangala's Tandoori Chicken (the category's limit is 4): it turns sold out
        DishView chicken = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Tandoori Chicken (half)");
        for (int i = 0; i < 3; i++) {
            plus(chicken).performClick();
        }
        assertTrue(AppDriver.soldOut(chicken));
        // 1 tikka plus 3 chicken makes 4.
        assertEquals("4", count.getText().toString());

        // The count button opens the cart panel with the dishes and their quantities, every text readable
        home.findViewById(R.id.global_ib_show_cart).performClick();
        AppDriver.waitFor("the cart", () -> home.findViewById(R.id.global_ll_cart_list).isShown());
        List<String> rows = AppDriver.texts(home.findViewById(R.id.global_ll_cart_list_content));
        // Two texts per cart line, a name and its quantity, for the two dishes.
        assertEquals(4, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("Paneer Tikka", "1", "Tandoori Chicken (half)", "3")));
        for (TextView text : AppDriver.findAll(home.findViewById(R.id.global_ll_cart_list), TextView.class)) {
            // Hidden texts are skipped, as only what is on screen has to be readable.
            if (text.isShown()) {
                assertTrue(text.getText() + " can't be read", contrast(text) >= 4.5);
            }
        }

        home.findViewById(R.id.clear_cart_tv).performClick();
        AppDriver.waitFor("the cart to close", () -> !home.findViewById(R.id.global_ll_cart_list).isShown());
        assertEquals(Arrays.asList(), AppDriver.texts(home.findViewById(R.id.global_ll_cart_list_content)));
        assertFalse(count.isShown());
        // With nothing in the cart, the show-cart button is disabled.
        assertFalse(home.findViewById(R.id.global_ib_show_cart).isEnabled());
        // The rows on screen show the empty cart and the stock given back
        List<DishView> shown = AppDriver.findAll(AppDriver.shownList(home), DishView.class);
        assertFalse(shown.isEmpty());
        for (DishView row : shown) {
            assertEquals("0", quantity(row));
            assertFalse(AppDriver.soldOut(row));
        }
        // The chicken row is scrolled back into view to check the stock given back to a row that
        // may have been off screen.
        assertFalse(AppDriver.soldOut(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Tandoori Chicken (half)")));
    }

    /** The cart's rules: a locality first, one kitchen (vendor group), a limit per category, stock. */
    @Test
    public void cartRules() throws Exception {
        // A location fix gives home the menu nearby, but no locality is chosen yet
        Splash splash = AppDriver.launchWithLocationFix(12.9340, 77.6250);
        HomeSlidingTab home = AppDriver.follow(splash, HomeSlidingTab.class);
        // Waits until the menu for the location fix has loaded.
        AppDriver.waitFor("the menu", () -> AppDriver.viewWithText(home.getWindow().getDecorView(), "Rajma Chawal Box") != null);
        DishView box = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Rajma Chawal Box");
        plus(box).performClick();
        assertEquals("Please select your locality first.", ShadowToast.getTextOfLatestToast());
        // Refused before a locality is chosen, so nothing is added.
        assertEquals("0", quantity(box));

        View menu = AppDriver.shownList(home);
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), "Kora", "Koramangala, Bangalore");
        // Choosing a locality replaces the list view, so the wait needs the old list detached as
        // well as the dish shown; otherwise later lookups could find rows in the stale list.
        AppDriver.waitFor("the menu reloaded", () -> !menu.isAttachedToWindow() && AppDriver.viewWithText(home.getWindow().getDecorView(), "Rajma Chawal Box") != null);
        TextView count = home.findViewById(R.id.global_ctv_cart_count);

        // Out of stock: nothing is added
        DishView egg = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Egg Curry");
        assertTrue(AppDriver.soldOut(egg));
        plus(egg).performClick();
        assertEquals("0", quantity(egg));
        // The sold-out tap also leaves the badge hidden.
        assertFalse(count.isShown());

        // Mealboxes: at most 3
        box = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Rajma Chawal Box");
        for (int i = 0; i < 4; i++) {
            plus(box).performClick();
        }
        // The fourth tap is refused and the cart stays at 3.
        assertEquals("You can't add any more of 'Mealboxes' items to the cart.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", quantity(box));
        assertEquals("3", count.getText().toString());

        // Tandoor Tales is another kitchen (vendor group) than Yum Kitchen's mealboxes
        AppDriver.showTab(home, "Tandoor");
        DishView tikka = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Tikka");
        plus(tikka).performClick();
        assertEquals("Uh-oh! This item cannot be added to your current selection.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", quantity(tikka));
        assertEquals("3", count.getText().toString());

        // Once the cart is empty again, any kitchen's dish goes in
        AppDriver.showTab(home, "Meals");
        box = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Rajma Chawal Box");
        for (int i = 0; i < 3; i++) {
            minus(box).performClick();
        }
        // Removing the last mealbox empties the cart, which lifts the one-kitchen rule.
        AppDriver.waitFor("the cart count to go", () -> !count.isShown());
        AppDriver.showTab(home, "Tandoor");
        tikka = AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Paneer Tikka");
        plus(tikka).performClick();
        assertEquals("1", quantity(tikka));
        assertEquals("1", count.getText().toString());

        // Tandoor Tales doesn't deliver to Powai: the tikka leaves the cart, which takes any kitchen's dish again
        View tandoor = AppDriver.shownList(home);
        AppDriver.pickSuggestion(home.findViewById(R.id.home_lti_locality), "Pow", "Powai, Mumbai");
        AppDriver.waitFor("Powai's menu", () -> !tandoor.isAttachedToWindow() && AppDriver.viewWithText(home.getWindow().getDecorView(), "Rajma Chawal Box") != null);
        // Changing locality drops the dishes the new locality's menu lacks and says so in a toast.
        assertEquals("Some of the items are not available now hence have been removed from your cart.", ShadowToast.getTextOfLatestToast());
        assertFalse(count.isShown());
        plus(AppDriver.scrollToRow(AppDriver.shownList(home), DishView.class, "Rajma Chawal Box")).performClick();
        assertEquals("1", count.getText().toString());
    }

    /** The contrast ratio (WCAG) of a text to the first solid colour behind it. */
    private static double contrast(TextView text) {
        View behind = text;
        // Climbs the parents until a ColorDrawable background is found; some ancestor must have
        // one, or the climb runs out of parents and fails.
        while (!(behind.getBackground() instanceof ColorDrawable)) {
            behind = (View) behind.getParent();
        }
        double a = luminance(text.getCurrentTextColor()), b = luminance(((ColorDrawable) behind.getBackground()).getColor());
        // The lighter value plus 0.05 is divided by the darker plus 0.05, so the order of text and
        // background does not matter. White on black gives (1 + 0.05) / (0 + 0.05) = 21, and equal
        // colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            // Each channel is scaled to 0–1 and linearised: values at or under 0.03928 are divided
            // by 12.92, and higher ones use the 2.4 power curve. For white every channel is 1, so
            // the sum is the sum of the weights, 1.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    private static String quantity(DishView dish) {
        List<String> texts = AppDriver.texts(dish);
        // The last text of a row counts as its quantity only when it is all digits; a row ending
        // in anything else reads as "0".
        return texts.get(texts.size() - 1).matches("\\d+") ? texts.get(texts.size() - 1) : "0";
    }

    private static View plus(DishView dish) {
        List<RoundButton> buttons = AppDriver.findAll(dish, RoundButton.class);
        // The plus button is the row's last RoundButton.
        return buttons.get(buttons.size() - 1);
    }

    private static View minus(DishView dish) {
        // The minus button is the row's first RoundButton; in a row with only one, plus and minus
        // are the same button.
        return AppDriver.findAll(dish, RoundButton.class).get(0);
    }
}
