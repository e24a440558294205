package com.eltaren.yumist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.NoReferralView;
import com.eltaren.customViews.ReferralView;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Cart;
import com.eltaren.utilities.RatingDialog;

import org.json.JSONObject;

/**
 * Final screen after an order is placed. It reads the order summary and optional referral data
 * from the launching intent's extras. Back presses go home with a cleared cart.
 */
public class ThankYouScreen extends DrawerActivity {

    LinearLayout topParent;
    FrameLayout bottomParent;
    String totalCost;
    String orderDetails;
    String runnerName;
    String runnerPhone;

    // variables for referral related data
    boolean isReferralPresent;
    String referralObjectJson;
    JSONObject referralObject;

    String referralTitle;
    String referralMessage;
    String referralCode;
    String remainingCouponText;
    String usesLeft;
    String shareMessage;
    String referralCodeTitle;

    @Override
    public String getTrackingName() {
        return getString(R.string.ga_category_thank_you_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.logMessage("ThankYouScreen::onCreate()");

        new RatingDialog(this).initializeDialog();

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionBar.show();

        // On recreation the fragment manager restores the existing ThankYouFragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new ThankYouFragment())
                    .commit();
        }
    }

    /**
     * Set references to all views, and fill in order details info.
     */
    @Override
    public void onStart() {
        // The views looked up below sit in the fragment's layout, so the lookups come after
        // super.onStart().
        super.onStart();

        MyApplication.logMessage("ThankYouScreen::onStart()");

        YumistCart.setActivity(this);

        // set all text-based components
        try {
            // Any exception in this block stops the rest of the setup, including a launch intent
            // without extras. Fields assigned before that point keep their values.
            Bundle extras = getIntent().getExtras();
            CustomTextView tvTotalCost = (CustomTextView) findViewById(R.id.thanks_ctv_total_cost);
            CustomTextView tvOrderDetails = (CustomTextView) findViewById(R.id.thanks_ctv_order_details);
            topParent = (LinearLayout) findViewById(R.id.thanks_ll_parent_top);
            bottomParent = (FrameLayout) findViewById(R.id.thanks_fl_parent_bottom);
            View tableTitleSeparator = findViewById(R.id.thanks_v_table_title_separator);

            // get the runner name and number
            runnerName = extras.containsKey("runner_name") ? extras
                    .getString("runner_name") : "";
            runnerPhone = extras.containsKey("runner_phone") ? extras
                    .getString("runner_phone") : "";

            // get the total cost and set that info
            totalCost = extras.containsKey("total_cost") ? extras
                    .getString("total_cost") : "";

            // get order details list
            orderDetails = extras.containsKey("order_details") ? extras
                    .getString("order_details") : "";

            // get the referral data
            isReferralPresent = extras.containsKey("is_referral_present") ? extras
                    .getBoolean("is_referral_present") : false;
            // If this string cannot be parsed later, or lacks a required key, the no-referral
            // layout is shown instead.
            referralObjectJson = extras.containsKey("referral_object") ? extras
                    .getString("referral_object") : null;

            tableTitleSeparator.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // disabling HW acceleration

            // This runs on every start. getReferralView empties bottomParent first, so repeated
            // starts do not stack bottom views.
            bottomParent.addView(getReferralView());

            // setting the texts after checking for their validity
            if (totalCost != null && totalCost.length() != 0)
                tvTotalCost.setText(totalCost);
            // Missing or empty extras leave the layout's own text in place.
            if (orderDetails != null && orderDetails.length() != 0)
                tvOrderDetails.setText(orderDetails);

            if (topParent != null) {
                // call flyin animations after 200 ms
                CountDownTimer timer = new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // do nothing!
                    }

                    @Override
                    public void onFinish() {
                        // anim the layout
                        StandardAnimator.flyIn(topParent, 3);
                    }
                };

                // The timer only acts as a 200 ms delay. The interval equals the duration, so
                // onFinish does the work and onTick does nothing.
                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to get a view that can centralize showing both types of layouts,
     * i.e. with or without referral. It is decided by the boolean variable at
     * top
     */
    private View getReferralView() {
        // Removing all views in case the user lands on the same screen again
        bottomParent.removeAllViews();
        // bottomParent must already be assigned; onStart does that before calling this.
        MyApplication.logMessage("ThankYouScreen::getReferralView() isReferralPresent = " + isReferralPresent);
        if (isReferralPresent) {
            MyApplication.logMessage("ThankYouScreen::getReferralView() trying to init referral layout");
            try {
                // title, share_message and referral_code_title are optional and have defaults.
                // message, referral_code, remaining_coupon_text and uses_left are required, and a
                // missing one throws into the catch below.
                referralObject = new JSONObject(referralObjectJson);

                // setting variables
                referralTitle = referralObject.optString("title",
                        "Free meals?");
                referralMessage = referralObject.getString("message");
                referralCode = referralObject.getString("referral_code");
                remainingCouponText = referralObject
                        .getString("remaining_coupon_text");
                usesLeft = referralObject.getString("uses_left");
                // The fallback message is built eagerly as the optString default, even when
                // share_message is present.
                shareMessage = referralObject.optString("share_message",
                        getFallbackShareMessage(referralCode));
                referralCodeTitle = referralObject.optString(
                        "referral_code_title", "COUPON CODE");

                ReferralView referralView = new ReferralView(this);
                referralView
                        .setCouponTitleText(referralCodeTitle);
                referralView
                        .setMessageText(referralMessage);
                referralView
                        .setPhoneNumberText(referralCode);
                MyApplication
                        .logMessage("ThankYouScreen::getReferralView() returning  referral layout");
                return referralView;
            } catch (Exception e) {
                e.printStackTrace();
                MyApplication
                        .logMessage("ThankYouScreen::getReferralView() failed trying to init referral layout");
                // The flag is cleared before recursing, so the second call always takes the
                // no-referral branch. Recursion is at most one level deep. onStart re-reads the
                // flag from the extras on the next start.
                isReferralPresent = false;
                // falling to the else part of the if below
                MyApplication.logMessage("ThankYouScreen::getReferralView() Recursive call");
                return getReferralView();
            }
        } else {
            MyApplication
                    .logMessage("ThankYouScreen::getReferralView() returning no-referral layout");
            return new NoReferralView(this);
        }
    }

    /**
     * returns a string form of a fallback (sane) share message
     */
    private String getFallbackShareMessage(String referralCode) {
        // Example: referral code ABC yields "... Use the coupon 'ABC' on Yumist." followed by the
        // hashtag line.
        String output = "Hi. Guess what? You can get your lunch/dinner today at just Rs 29. Use the coupon "
                + "'" + referralCode + "' on Yumist.\n#KeepItYum";
        MyApplication.logMessage("ThankYouScreen::getFallbackShareMessage(" + referralCode + ")" + " output = " + output);
        return output;
    }

    // ///////////////////// social button actions /////////////////////

    /**
     * On-click functions for social share buttons
     */

    public void shareReferral(View v) {
        shareViaPackage("default");
    }

    public void shareViaTwitter(View v) {
        shareViaPackage("com.twitter.android");
    }

    public void shareViaFacebook(View v) {
        shareViaPackage("com.facebook.katana");
    }

    public void shareViaMessenger(View v) {
        shareViaPackage("com.facebook.orca");
    }

    public void shareViaWhatsapp(View v) {
        shareViaPackage("com.whatsapp");
    }

    /**
     * Shares a referral message
     */
    protected void shareViaPackage(String packageName) {
        // This stays the generic share label unless a package-specific startActivity returns
        // normally. A thrown ActivityNotFoundException skips the label assignment, and the event
        // is still sent below.
        int labelRes = R.string.action_share_referral;

        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // also need to pass referral code
            MyApplication.logMessage("ReferralScreen::shareReferral() shareMessage = " + shareMessage);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");

            // if specific package use that, else open chooser popup
            switch (packageName) {
                case "com.facebook.katana":
                    sendIntent.setPackage(packageName);
                    startActivity(sendIntent);
                    labelRes = R.string.action_share_referral_fb;
                    break;
                case "com.facebook.orca":
                    sendIntent.setPackage(packageName);
                    startActivity(sendIntent);
                    labelRes = R.string.action_share_referral_messenger;
                    break;
                case "com.twitter.android":
                    sendIntent.setPackage(packageName);
                    startActivity(sendIntent);
                    labelRes = R.string.action_share_referral_twitter;
                    break;
                case "com.whatsapp":
                    sendIntent.setPackage(packageName);
                    startActivity(sendIntent);
                    labelRes = R.string.action_share_referral_whatsapp;
                    break;
                default:
                    // Any name other than the four above, including "default", opens the system
                    // chooser.
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                    break;
            }

        } catch (ActivityNotFoundException e) {
            // The snackbar action retries through the chooser instead of the unavailable app.
            showSnackbarWithAction("Uh-oh! This app is unavailable for sharing.",
                    Snackbar.LENGTH_LONG,
                    "See options",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareReferral(view);
                        }
                    });
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // send stats
        app.sendEventHitWithResources(
                R.string.ga_category_thank_you_screen,
                labelRes,
                R.string.label_share_referral);

    }

    // ///////////////////// miscellaneous_functions ///////////////////

    /**
     * Default processing that must be done before going back to home after
     * completing the order. Prevents forgetting one step.
     */
    @Override
    public void goBackHome() {
        // first, clear the cart
        Cart.clearCart();
        // second, revert the selected slot to original state
        if (Cart.getSelectedSlot() != null)
            Cart.setSelectedSlot(null);
        // third, move to home screen
        MyApplication.logMessage("ThankYouScreen::goBackHome()");
        // The cart and slot are reset before this launch, so home starts with an empty order.
        // NEW_TASK with CLEAR_TASK removes this screen and all earlier ones from the task, so back
        // from home cannot return here.
        Intent intent = new Intent(this, HomeSlidingTab.class);
        // start home as a fresh task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Action taken on clicking the "Track Order Status" tab
     */
    public void goToOrderStatus(View v) {
        // Only the cart is cleared here. The selected slot is left as is, unlike in goBackHome.
        Cart.clearCart();
        MyApplication
                .logMessage("ThankYouScreen::goToOrderStatus(View view)");
        Intent goToOrderStatus = new Intent(this, ShowMyOrders.class);
        // CLEAR_TOP finishes the activities above an existing ShowMyOrders instance instead of
        // stacking another.
        goToOrderStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        trackStringEvent(R.string.ga_action_thank_you_status);
        startActivity(goToOrderStatus);
    }

    /**
     * View method used for going back home
     */
    public void goBackHome(View v) {
        MyApplication.logMessage("ThankYouScreen::goBackHome(View v)");
        goBackHome();
    }

    /**
     * Back never returns to the previous screen; it always goes through goBackHome.
     */
    @Override
    public void onBackPressed() {
        // do something here and don't write super.onBackPressed()

        goBackHome();
    }

}
