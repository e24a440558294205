/*
 * Robolectric tests of adding money to YumCash through the add-money dialog, reached from the
 * payment screen's YumCash tile and from the profile screen. Each test runs against a local
 * ApiServer started fresh in setUp and stopped in tearDown. The payment SDK's Checkout is scripted
 * with answerPaidOnce before any save that should succeed. The profile test leaves its first
 * top-up unscripted, and that top-up must fail. Outcomes are checked in the toast, on screen and
 * in the balance the server reports.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.eltaren.customViews.DialogAddMoney;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Job 16: add money to YumCash (DialogAddMoney, create-wallet-txn, Razorpay, razorpay/add-money), from payment and from profile. */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {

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
    public void fromPaymentScreenChecksTheAmountAndTheBalanceGrows() throws Exception {
        // Ravi has no YumCash: the tile offers "+ Add Money"
        HomeSlidingTab home = AppDriver.readyForReview("HSR Layout", "9123456780", "ravi@123", "101", "16");
        PaymentActivity payment = AppDriver.proceedToPayment(AppDriver.openReview(home));
        View tile = CashOrderTest.tile(payment, "YumCash");
        AppDriver.click(tile, "+ Add Money");
        DialogAddMoney dialog = (DialogAddMoney) ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        assertTrue(AppDriver.textShown(form, "Add Rs 500 or more and get 10% extra YumCash"));
        TextView amount = form.findViewById(R.id.add_money_dialog_cet_amount);

        // Empty, non-numeric and negative amounts each get their own message, checked in that
        // order.
        save(dialog);
        assertTrue(AppDriver.textShown(form, "Please enter amount"));
        amount.setText("ten");
        save(dialog);
        assertTrue(AppDriver.textShown(form, "Please enter a number"));
        amount.setText("-5");
        save(dialog);
        assertTrue(AppDriver.textShown(form, "Amount must be greater than 0.00"));

        amount.setText("200");
        // Scripted before the save, since the save is what starts checkout.
        Checkout.answerPaidOnce("pay_test_16a");
        save(dialog);
        AppDriver.waitFor("the top-up", () -> "Rs 200 added to your YumCash. Balance: Rs 200".equals(ShadowToast.getTextOfLatestToast()));
        // Rs 200 reaches checkout as "20000", the amount in hundredths of a rupee.
        assertEquals("20000", Checkout.getLastOptions().getString("amount"));
        assertEquals("addMoney", Checkout.getLastOptions().getJSONObject("notes").getString("type"));
        // Waited for, because the tile's text changes only once the top-up has gone through.
        AppDriver.waitFor("the new balance on the tile", () -> AppDriver.textShown(tile, "Rs 200"));
        assertEquals(200.0, balance(), 0.001);
    }

    @Test
    public void fromProfileScreenUnpaidThenPaid() throws Exception {
        AppDriver.signIn("9876543210", "asha@123");
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppDriver.waitFor("the balance", () -> AppDriver.textShown(profile, "Rs 150"));

        AppDriver.click(profile, "ADD MONEY");
        DialogAddMoney dialog = (DialogAddMoney) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.add_money_dialog_cet_amount)).setText("50");
        save(dialog);
        // No payment was scripted, so this save fails and the balance stays at 150.
        AppDriver.waitFor("the unpaid answer", () -> "Payment failed. No money was added to your YumCash.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150.0, balance(), 0.001);

        // Rs 500: paid, with 10% extra
        AppDriver.click(profile, "ADD MONEY");
        dialog = (DialogAddMoney) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.add_money_dialog_cet_amount)).setText("500");
        Checkout.answerPaidOnce("pay_test_16b");
        save(dialog);
        // 500 earns 10% extra, which is 50, so 550 is credited: 150 + 550 = 700.
        AppDriver.waitFor("the new balance", () -> AppDriver.textShown(profile, "Rs 700"));
        assertEquals("Rs 500 added to your YumCash. Balance: Rs 700", ShadowToast.getTextOfLatestToast());
        assertEquals(700.0, balance(), 0.001);
    }

    private static void save(Dialog dialog) {
        // Taps the dialog's save button directly, without a touch event.
        dialog.findViewById(R.id.add_money_dialog_bb_save_button).performClick();
    }

    private static double balance() throws Exception {
        // Read from the server rather than the screen, so the stored balance is checked
        // independently of the UI.
        return AppDriver.ask("/v2/yumcash/get?screen=profile").getJSONObject("data").getDouble("amount");
    }
}
