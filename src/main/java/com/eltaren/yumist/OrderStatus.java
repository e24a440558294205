/*
 * Shows one order's status screen. The order arrives as a Parcelable extra under "order_object",
 * its values fill labelled rows, its items become rows in a holder, and its status code picks an
 * image. The action button cancels the order while it is cancellable and opens a feedback form
 * otherwise; a cancel result comes back through a shared callback that either closes the screen or
 * re-enables the button. Care contact details come from ShowMyOrders: the phone number drives a
 * dial menu item and the chat URL a browser link. Reading and filling run in onCreate and again in
 * onPostCreate, so every fill step runs twice on a fresh launch.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.customViews.OrderListItem;
import com.eltaren.customViews.RedButton;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.ListItem;
import com.eltaren.models.Order;
import com.eltaren.utilities.BooleanCallback;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.MenuTinter;

import java.util.HashMap;

public class OrderStatus extends DrawerActivity {

    FieldWithLabel statusField, dateField, addressField, totalCostField, paymentModeField, paymentStatusField, remainingAmountField,
            costMultiplierField, deliveryChargeField, taxField, discountField, convenienceFeeField, slotField, placedAtField;
    CardView statusCard, summaryCard, paymentCard;
    RedButton ctaButton;

    ImageView statusImage;
    MenuItem callMenuItem, chatMenuItem;
    String phoneNumber, chatUrl;
    Order order;
    OrderStatus activity;
    BooleanCallback cancelCallback;
    /**
     * Maps status codes 1 to 6 to their images. It stays null until initStatusDrawables builds it,
     * so getStatusDrawable must not run before that.
     */
    private HashMap<Integer, Integer> statusDrawables;
    LinearLayout dishDetailsHolder;

    /**
     * The callback reads the order field when it fires, not when it is built, so it uses the order
     * read last. The reason toast shows for both outcomes; true closes the screen, and false
     * re-enables the button that the click disabled.
     */
    private void initCancelCallback(){
        cancelCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                showToast(order.getReason(), -3);
                if(result) finish();
                else if(ctaButton != null){
                    ctaButton.setEnabled(true);
                }
            }
        };
    }

    private void setupCtaButton(){
        // When either the button or the order is missing, nothing is set, and the button keeps its
        // layout text with no listener.
        if(ctaButton != null && order != null){
            if( order.isCancellable()){
                ctaButton.setText("CANCEL ORDER");
                ctaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Disabling first stops a double tap from opening a second cancel dialog;
                        // the cancel callback turns the button back on if the cancel fails.
                        v.setEnabled(false);
                        order.setOnCancelCallback(cancelCallback);
                        order.showCancelDialog(v);
                        trackStringEvent(R.string.ga_action_order_status_cancel_button);
                    }
                });
            } else{

                ctaButton.setText("FEEDBACK");
                ctaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), FeedbackFormActivity.class);
                        // The feedback screen gets only the order id under "order_id", not the
                        // whole order.
                        intent.putExtra("order_id", order.getOrderId());
                        v.getContext().startActivity(intent);
                        trackStringEvent(R.string.ga_action_order_status_feedback_button);
                    }
                });
            }
        }
    }

    private void initStatusDrawables(){
        // The null check means the repeated calls from onCreate and onPostCreate build the map
        // only once.
        if(statusDrawables == null) {
            statusDrawables = new HashMap<>();
            statusDrawables.put(1, R.drawable.rec);
            statusDrawables.put(2, R.drawable.cook);
            statusDrawables.put(3, R.drawable.wrd);
            statusDrawables.put(4, R.drawable.ofd);
            statusDrawables.put(5, R.drawable.completed);
            statusDrawables.put(6, R.drawable.canceled);
        }
    }

    private void showStatusGraphic(){
        if(statusImage != null) {
            try {
                // Needs initStatusDrawables to have run first; updateViewFromOrder keeps that order.
                int drawableId = getStatusDrawable(order.getStatusCode());
                // A code outside 1 to 6, such as 7, gives -1. The exception thrown here is caught
                // just below, so the image is hidden instead of showing the wrong one.
                if( drawableId == -1 )
                    throw new Exception("OrderStatus::showStatusGraphic() couldn't find drawable");
                else statusImage.setImageResource(drawableId);
            } catch (Exception e) {
                MyApplication.logMessage("OrderStatus::showStatusGraphic() Error displaying graphic");
                e.printStackTrace();
                statusImage.setVisibility(View.GONE);
            }
        } else MyApplication.logMessage("OrderStatus::showStatusGraphic() imageStatusGraphic is null");
    }

    /**
     * Assumes order and every field view are non-null; a NullPointerException here is caught and
     * logged in updateViewFromOrder.
     */
    private void populateFields(){
        // This is the first use of order, so a missing order stops the fill before any row is set
        // and before setupCtaButton runs.
        setTitle("#" + order.orderId);
        setTitleWidth(toPixels(250));

        setSubtitle("ORDER STATUS");
        slotField.setLabelAndField("Scheduled time", order.getTimeSlot());
        dateField.setLabelAndField("Order date", order.getScheduledDate());
        placedAtField.setLabelAndField("Placed at", order.getCreatedAt());
        addressField.setLabelAndField("Address", order.getAddress());

        // Money values go through formatPrice, so a null or empty amount leaves the row blank
        // rather than showing "Rs. /-". Amount to pay, cost multiplier and the text rows are shown
        // raw, without the currency wrapper.
        totalCostField.setLabelAndField("Total cost", formatPrice(order.getTotalCost()));
        // Each amount under its own label (the first commit had discount and tax crossed).
        discountField.setLabelAndField("Discount", formatPrice(order.getTotalDiscount()));
        taxField.setLabelAndField("Tax", formatPrice(order.getTotalTax()));
        paymentModeField.setLabelAndField("Payment Method", order.getPaymentMethod());
        paymentStatusField.setLabelAndField("Status", order.getPaymentStatus());
        remainingAmountField.setLabelAndField("Amount to pay", order.getPaymentRemainingAmount());

        costMultiplierField.setLabelAndField("Cost multiplier", order.getCostMultiplier());
        deliveryChargeField.setLabelAndField("Delivery charges", formatPrice(order.getDeliveryCharge()));
        convenienceFeeField.setLabelAndField("Convenience Fee", formatPrice(order.getConvenienceFee()));

        // The summary and payment bubbles are hidden only when the order reports that section
        // present; otherwise they stay as the layout shows them.
        if( order.isOrderSummaryPresent() && summaryCard != null)
            BubbleAnimator.hideBubbleIfShown(summaryCard);

        if( order.isPaymentDetailsPresent() && paymentCard != null)
            BubbleAnimator.hideBubbleIfShown(paymentCard);

        // Items and the image come after the text rows, so a failure in either still leaves those
        // rows filled.
        addDishItems();
        showStatusGraphic();
    }

    private void addDishItems(){

        ListItem[] items = order.getItems();

        if( dishDetailsHolder != null ) {
            // Clearing first keeps the second fill from onPostCreate from doubling every row.
            dishDetailsHolder.removeAllViews();

            if (items != null) {
                MyApplication.logMessage("OrderStatus::updateViewFromOrder() 'items' size : " + items.length);

                // A row built with only the context goes in ahead of the item rows, once per fill.
                OrderListItem item = new OrderListItem(this);
                dishDetailsHolder.addView(item);

                for (ListItem listItem : items) {
                    // Null entries are logged and skipped, so the row count can be lower than
                    // items.length.
                    if (listItem != null)
                        dishDetailsHolder.addView(
                            new OrderListItem(this, listItem.name, listItem.quantity, listItem.price) );
                    else
                        MyApplication.logMessage("OrderStatus::updateViewFromOrder() an item is null ");
                }
            } else
                MyApplication.logMessage("OrderStatus::updateViewFromOrder() 'items' is null ");
        }else MyApplication.logMessage("OrderStatus::updateViewFromOrder() 'holderDishDetail' is null ");
    }

    /**
     * Wraps a non-empty amount in the rupee format, so "250" becomes "Rs. 250/-". Null or "" gives
     * "", so callers can pass missing values straight in. Being static, it needs no activity.
     */
    public static String formatPrice(String toFormat){
        return(toFormat != null && toFormat.length() > 0 )? "Rs. "+toFormat+"/-" : "";
    }

    /**
     * Returns -1 as the not-found marker. The containsKey check keeps get from returning null,
     * which would throw when unboxed to int.
     */
    private int getStatusDrawable(int statusCode){
        if(statusDrawables.containsKey(statusCode))
            return statusDrawables.get(statusCode);
        else return -1;
    }

    @Override
    public String getTrackingName() {
        return getString(R.string.ga_category_order_status);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    private void dialPhone(){

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+ phoneNumber));
        startActivity(intent);
    }

    /**
     * The view argument is ignored, which lets the menu handler pass null. A null or empty URL
     * shows a toast instead of starting a view intent.
     */
    public void chat(View view){

        if( CommonUtilities.isNullOrEmpty(chatUrl)) {
            showDownToast("Uh-oh! Chat isn't available right now.\n" +
                    "Please reach out using the other options.");

        }else{

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)));
        }
    }

    /**
     * A missing extras bundle leaves order unchanged, while a missing "order_object" sets it to
     * null. Both cases are logged and swallowed here, and later steps meet them as a
     * NullPointerException inside updateViewFromOrder's catch.
     */
    public void readOrderFromIntent(){
        try{
            order = getIntent().getExtras().getParcelable("order_object");
            if( order == null ) throw new NullPointerException("Failed to retrieve Order object");
        }catch (Exception e){
            e.printStackTrace();
            MyApplication.logMessage("OrderStatus::getOrderFromIntent() trouble getting order object");
        }
    }

    /**
     * Order matters: views must be found before fields are filled, and the drawable map must exist
     * before showStatusGraphic runs. One catch covers all four steps, so an error in one skips the
     * rest.
     */
    public void updateViewFromOrder(){
        try {
            findViews();
            initStatusDrawables();
            populateFields();
            setupCtaButton();
        }catch (Exception e){
            e.printStackTrace();
            MyApplication.logMessage("OrderStatus::updateViewFromOrder() trouble updating view");
        }
    }

    /**
     * An id absent from the layout gives null. The other methods null-check the cards, holder,
     * button and image, but not the field rows.
     */
    public void findViews(){
        statusField = (FieldWithLabel) findViewById(R.id.order_status_fwl_status);
        addressField = (FieldWithLabel) findViewById(R.id.order_status_fwl_address);
        slotField = (FieldWithLabel) findViewById(R.id.order_status_fwl_slot);
        dateField = (FieldWithLabel) findViewById(R.id.order_status_fwl_date);
        placedAtField = (FieldWithLabel) findViewById(R.id.order_status_fwl_placed_at);
        totalCostField = (FieldWithLabel) findViewById(R.id.order_status_fwl_total_cost);
        taxField = (FieldWithLabel) findViewById(R.id.order_status_fwl_total_tax);
        discountField = (FieldWithLabel) findViewById(R.id.order_status_fwl_total_discount);
        paymentModeField = (FieldWithLabel) findViewById(R.id.order_status_fwl_payment_mode);
        paymentStatusField = (FieldWithLabel) findViewById(R.id.order_status_fwl_payment_status);
        remainingAmountField = (FieldWithLabel) findViewById(R.id.order_status_fwl_payment_remaining_amount);
        deliveryChargeField = (FieldWithLabel) findViewById(R.id.order_status_fwl_delivery_charge);
        convenienceFeeField = (FieldWithLabel) findViewById(R.id.order_status_fwl_convenience_fee);
        costMultiplierField = (FieldWithLabel) findViewById(R.id.order_status_fwl_cost_multiplier);
        statusCard = (CardView) findViewById(R.id.order_status_cv_status_card);
        summaryCard = (CardView) findViewById(R.id.order_status_cv_summary_card);
        paymentCard = (CardView) findViewById(R.id.order_status_cv_payment_card);
        dishDetailsHolder = (LinearLayout) findViewById(R.id.order_status_ll_dish_details_go_here);
        ctaButton =  (RedButton) findViewById(R.id.order_status_rb_cta);
        statusImage = (ImageView) findViewById(R.id.order_status_iv_status);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using DrawerActivity's back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        YumistCart.setActivity(this);
        initCancelCallback();
        // Contact details are read here, before the options menu is created, because
        // onCreateOptionsMenu checks them.
        phoneNumber = ShowMyOrders.getCarePhone();
        chatUrl = ShowMyOrders.getChatUrl();

        // The layout must be set before findViews can find any views.
        setContentView(R.layout.fragment_order_status);
        // updateViewFromOrder looks the views up again itself.
        findViews();
        readOrderFromIntent();
        updateViewFromOrder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_status, menu);
        super.onCreateOptionsMenu(menu);

        this.callMenuItem = menu.findItem(R.id.action_call_us);

        MyApplication.logMessage("order status phone no."+phoneNumber);
        // The items are only ever switched on here. With no number or URL, they stay as the menu
        // resource declares them.
        if( ! CommonUtilities.isNullOrEmpty(phoneNumber)) {
            callMenuItem.setEnabled(true);
            callMenuItem.setVisible(true);
        }


        this.chatMenuItem = menu.findItem(R.id.action_chat);
        if( ! CommonUtilities.isNullOrEmpty(chatUrl)) {
            chatMenuItem.setEnabled(true);
            chatMenuItem.setVisible(true);
        }

        MenuTinter.tintMenu(this, menu, R.color.signature_colour);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two checks are independent, and both fall through to the superclass, which still
        // sees every item.
        if( item.getItemId() == R.id.action_call_us){
            trackStringEvent(R.string.ga_action_order_status_call);
            dialPhone();
        }

        if(item.getItemId() == R.id.action_chat){
            trackStringEvent(R.string.ga_action_order_status_chat);
            chat(null);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Repeats the read and fill from onCreate once the activity is fully created.
        readOrderFromIntent();
        updateViewFromOrder();
    }

    @Override
    public void onStart() {
        // Adds nothing to the superclass start.
        super.onStart();
    }

}
