/*
 * Drives the order review screen against the server replacement, its clock pinned at 8 AM. Each
 * test builds the same two-dish cart through AppDriver and opens the review. It then clicks,
 * calling refreshed after every action that asks the server for new figures, and only then reads
 * the static Cart fields and the label/value rows the screen built from the reply. The same Cart
 * fields carry the totals, the coupon code and the quantities, so reading them before the refresh
 * would see the previous state.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltaren.customViews.DishViewSuggestion;
import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.customViews.TimeSlotPickerDialog;
import com.eltaren.models.Cart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 11: review the order (coupon/apply): amounts, slot, address, dishes, suggestions, coupons, the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class ReviewOrderTest {

    /**
     * A new server for each test, started in setUp; tearDown stops it so the next test can start
     * its own.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The clock is set before any test opens the review, because which slots are open, and so
        // the slot the review shows, depends on it.
        server = AppDriver.startServer();
        // 8 AM: every slot of today is open; the first is Lunch 12:00 - 12:30 at 0.9 x the food price
        AppDriver.serverTime(server, 8, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the cart with dish ids 101 and 16 and opens the review on top of home; every expected
     * total in both tests starts from this cart.
     */
    private ReviewOrderActivity openReview() {
        // Asha, Koramangala: Rajma Chawal Box (169 x 0.9) and Masala Chaas (35, drinks keep their price)
        HomeSlidingTab home = AppDriver.readyForReview("Koramangala", "9876543210", "asha@123", "101", "16");
        return AppDriver.openReview(home);
    }

    /**
     * Waits until the review has applied the server's latest reply; without it the assertions read
     * the figures from before the click.
     */
    private static void refreshed(ReviewOrderActivity review) {
        AppDriver.reviewed(review);
    }

    @Test
    public void reviewShowsServerTotalsTakesSuggestionAndCoupon() {
        ReviewOrderActivity review = openReview();
        // 152.10 + 35 + 30 delivery + 5% tax on the food (9.36) = 226
        assertEquals(226, (int) Cart.totalAmount);
        // The cast keeps whole rupees only: 187.10 + 30 + 9.36 is 226.46, compared as 226.
        assertEquals(30.0, Cart.deliveryCharge, 0.001);
        assertEquals(9.36, Cart.totalTax, 0.001);
        // The promo gap plus the sub-total gives the free-delivery mark: 111.90 + 187.10 = 299.
        assertEquals("Add items worth Rs 111.90 more for free delivery", text(review, R.id.review_order_promo_text));
        // 152.10 for the box at the slot price plus 35 for the drink; the taxes row is 5% of this
        // 187.10, 9.355 rounded to 9.36.
        assertRow(review, "Sub-total", "Rs 187.10");
        assertRow(review, "Slot pricing", "-10% on food");
        assertRow(review, "Delivery charge", "Rs 30");
        assertRow(review, "Taxes", "Rs 9.36");
        assertRow(review, "Total", "Rs 226");
        assertTrue(AppDriver.textShown(review, "Lunch, 12:00 PM - 12:30 PM"));
        assertTrue(AppDriver.textShown(review, "Flat 204, Lakeview Apartments, 5th Cross"));
        assertTrue(AppDriver.textShown(review, "Rajma Chawal Box"));
        assertTrue(AppDriver.textShown(review, "Masala Chaas"));
        // Proceed is shown while the server's checks pass; the second test shows it hidden once
        // they fail.
        assertEquals(View.VISIBLE, review.proceedFab.getVisibility());

        // A suggestion: Add puts the dish in the cart and the review comes back with it priced
        assertEquals(View.VISIBLE, review.findViewById(R.id.review_order_suggestion_card).getVisibility());
        // Found by the dish name inside the suggestion view; its Add button asks the server for a
        // fresh review, so refreshed follows.
        DishViewSuggestion jamun = AppDriver.find(review.getWindow().getDecorView(), DishViewSuggestion.class,
                v -> AppDriver.textShown(v, "Gulab Jamun (2 pcs)"));
        jamun.findViewById(R.id.dish_suggestion_rb_add).performClick();
        refreshed(review);
        // Dish id 14 is the suggested dish; a quantity of 1 shows Add put exactly one in the cart.
        assertEquals(1, Cart.getDishQuantity("14"));
        assertEquals("Item added", ShadowToast.getTextOfLatestToast());
        // 236.10 food + 30 + 11.81 tax
        assertEquals(278, (int) Cart.totalAmount);
        assertRow(review, "Total", "Rs 278");
        // The added dish must now appear among the review's own dish rows, not only in the
        // suggestion card.
        assertTrue(AppDriver.textShown(review.findViewById(R.id.review_order_dish_details_go_here), "Gulab Jamun (2 pcs)"));

        // YUM20: 20% of 236.10 off
        EditText coupon = review.findViewById(R.id.review_order_coupon_code);
        TextView apply = review.findViewById(R.id.apply_coupon_tv);
        // Typed in lower case; the assertions below show it is still taken as YUM20.
        coupon.setText("yum20");
        apply.performClick();
        refreshed(review);
        assertEquals("Coupon applied, Cheers!", ShadowToast.getTextOfLatestToast());
        // 20% of 236.10 is 47.22, held as a whole 47. Tax is then worked on the reduced food:
        // 189.10 + 30 + 9.46 is 228.56, and the server's total is expected as 229.
        assertEquals(47.0, Cart.discount, 0.001);
        assertEquals(229, (int) Cart.totalAmount);
        // While a coupon is applied the field is locked and the button's label becomes clear, so
        // one button serves both actions.
        assertFalse(coupon.isEnabled());
        assertEquals(review.getString(R.string.clear_coupon), apply.getText().toString());
        assertRow(review, "You save", "Rs 47");
        assertRow(review, "Total", "Rs 229");

        // The same button clears it
        apply.performClick();
        refreshed(review);
        // Clearing empties the code both in Cart and in the field and unlocks it; with no discount
        // the total goes back to 278.
        assertEquals("", Cart.couponCode);
        assertTrue(coupon.isEnabled());
        assertEquals("", coupon.getText().toString());
        assertEquals(278, (int) Cart.totalAmount);
        assertEquals(View.VISIBLE, review.proceedFab.getVisibility());
    }

    @Test
    public void couponChecksCountsAndFailedServerChecks() {
        ReviewOrderActivity review = openReview();
        EditText coupon = review.findViewById(R.id.review_order_coupon_code);
        TextView apply = review.findViewById(R.id.apply_coupon_tv);

        // Whitespace only counts as empty and is refused on the device, so there is no refresh to
        // wait for.
        coupon.setText("  ");
        apply.performClick();
        assertEquals("Please enter coupon.", ShadowToast.getTextOfLatestToast());

        // An unknown code: the refusal leaves Cart without a code and the field still editable.
        coupon.setText("NOPE");
        apply.performClick();
        refreshed(review);
        assertEquals("Sorry, NOPE isn't a valid coupon code.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Cart.couponCode);
        assertTrue(coupon.isEnabled());

        // A code the server knows but refuses for this area; the total stays at 226.
        coupon.setText("FREEDEL");
        apply.performClick();
        refreshed(review);
        assertEquals("FREEDEL isn't valid in your area.", ShadowToast.getTextOfLatestToast());
        assertEquals(226, (int) Cart.totalAmount);

        // + and - on a dish row refresh the totals; - may not empty the cart
        click(review, "Masala Chaas", R.id.dish_compact_rb_plus);
        // Dish 16 is the drink: two at 35 make 222.10, plus 30 and 11.11 tax is 263.21, compared
        // as 263.
        assertEquals(2, Cart.getDishQuantity("16"));
        assertEquals(263, (int) Cart.totalAmount);
        click(review, "Masala Chaas", R.id.dish_compact_rb_minus);
        click(review, "Masala Chaas", R.id.dish_compact_rb_minus);
        assertEquals(0, Cart.getDishQuantity("16"));
        // 152.10 + 30 + 7.61 tax
        assertEquals(190, (int) Cart.totalAmount);
        // Dish 101 is the last item left, so its minus is refused with a toast and the quantity
        // stays 1.
        click(review, "Rajma Chawal Box", R.id.dish_compact_rb_minus);
        assertEquals("You can't remove all items from the cart.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Cart.getDishQuantity("101"));

        // The edit icon opens the slot picker; the slot picked shows as the scheduled time
        review.findViewById(R.id.review_order_iv_edit_icon).performClick();
        // The picker is the latest dialog shown; progress 1 moves from the first slot to the
        // second.
        TimeSlotPickerDialog picker = (TimeSlotPickerDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.slotpicker_sb_seekbar)).setProgress(1);
        picker.findViewById(R.id.slotpicker_rb_button).performClick();
        assertTrue(AppDriver.textShown(review, "Lunch, 12:30 PM - 1:00 PM"));

        // At 11:45 the 12:30 slot has closed: the server's check fails, "Edit Order", no proceed
        AppDriver.serverTime(server, 11, 45);
        // Any cart change asks the server again. Slots close an hour before they start, so the
        // 12:30 slot closed at 11:30 and fails the check at 11:45.
        click(review, "Rajma Chawal Box", R.id.dish_compact_rb_plus);
        Snackbar snackbar = review.snackbar;
        assertNotNull(snackbar);
        assertTrue(AppDriver.textShown(snackbar.getView(), "The 12:30 PM - 1:00 PM slot is closed or full. Please pick another slot."));
        assertTrue(AppDriver.textShown(snackbar.getView(), "Edit Order"));
        assertFalse(review.isProceedButtonShown());
        assertEquals(View.GONE, review.proceedFab.getVisibility());
        // Edit Order returns to home with CLEAR_TOP and no other flag, dropping the screens above
        // it.
        AppDriver.click(snackbar.getView(), "Edit Order");
        Intent home = shadowOf(review).getNextStartedActivity();
        assertEquals(HomeSlidingTab.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    /** Clicks a button on the dish's row as the review shows it now, and waits for the refresh it asks for. */
    private static void click(ReviewOrderActivity review, String dish, int button) {
        View dishes = review.findViewById(R.id.review_order_dish_details_go_here);
        // Only direct children of the dish container count, so the match is the whole row rather
        // than a text inside it, and findViewById then reaches that row's own button.
        AppDriver.find(dishes, View.class, v -> v.getParent() == dishes && AppDriver.textShown(v, dish)).findViewById(button).performClick();
        refreshed(review);
    }

    /** One of the label/value rows the server sent (review_data). */
    private static void assertRow(ReviewOrderActivity review, String label, String value) {
        View rows = review.findViewById(R.id.review_order_extra_fields);
        // Label and value must both be inside the same FieldWithLabel, so a matching value under a
        // different label does not count.
        AppDriver.find(rows, FieldWithLabel.class, f -> AppDriver.textShown(f, label) && AppDriver.textShown(f, value));
    }

    private static String text(ReviewOrderActivity review, int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }
}
