/*
 * Shows the cart for a last review before payment and keeps it in step with the server. Every
 * change goes through refreshOrder: quantity buttons, coupon apply or clear, an added suggestion,
 * a returned activity result, and each onStart. refreshOrder posts the cart JSON with
 * RequestApplyCoupon and hands the reply to onReviewOrderResponse. That handler writes totals,
 * promo text, extra fields, payment methods and coupon state into the static Cart and this
 * activity's fields, then redraws through showOrderDetails. The showProceedButton flag, set from
 * each reply, gates the proceed fab. onCreate must bind the views before onStart fires the first
 * refresh.
 */
package com.eltaren.yumist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaren.customViews.AddonSuggestionGroup;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.DialogGraphic;
import com.eltaren.customViews.DishViewSuggestion;
import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.customViews.RoundButton;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.ListItem;
import com.eltaren.models.MenuData;
import com.eltaren.network.RequestApplyCoupon;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.utilities.ValueCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DishViewSuggestion.OnAddListener so that each suggestion row built in
 * populateSuggestions reports its add back through onAdd.
 */
public class ReviewOrderActivity extends CheckoutActivity implements DishViewSuggestion.OnAddListener {

    CustomEditText couponEditText;
    TextView applyButton;
    LinearLayout wrapper;
    CustomTextView promoText;
    /**
     * Filled in showOrderDetails with the selected slot and the current address, each only when
     * Cart has a value for it.
     */
    FieldWithLabel slotField, addressField;

    // List of fields to display besides the standard ones
    ArrayList<FieldWithLabel> extraFieldList;

    ImageButton editIcon;
    /**
     * Made visible for the length of a refreshOrder request and hidden first thing in
     * onReviewOrderResponse.
     */
    RelativeLayout loader;
    LinearLayout dishContainer;
    LinearLayout suggestionContainer;
    LinearLayout extraFieldsContainer;
    CardView suggestionCard, deliveryDetailsCard;

    /**
     * Obtained in onCreate and used to dismiss the soft keyboard before a coupon is applied or
     * cleared.
     */
    InputMethodManager inputMethodManager;

    // Drawable represents the bg for coupon edit text
    Drawable couponBackground;

    // Stores coupon entered by user
    String couponCode;

    // Stores available payment methods for this order
    public ArrayList<String> paymentMethods;

    /**
     * Filled from allowed_payment_methods.message when a coupon is applied, and kept until a later
     * applied coupon overwrites it.
     */
    public String couponMessage = "";

    // Message to display on review order screen
    String promoMessage = "";

    /**
     * When non-null, shown again at the end of each showOrderDetails.
     */
    DialogGraphic dialogGraphic;

    /**
     * suggestionAdded is set in onAdd and read by the next response, which shows "Item added" only
     * when no coupon message takes its place. showSuggestions is sent as show_suggestions and
     * turns false once a suggestions block has been handled without error.
     */
    boolean suggestionAdded = false, showSuggestions = true;
    /**
     * Installs a slot callback and then opens the picker. The callback looks the picked index up
     * in MenuData.getCurrentSlots(), so an out-of-range index ends in the catch and shows the
     * generic snackbar without changing the field.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            slotSelectCallback = new ValueCallback<Integer>() {
                @Override
                public void onValue(Integer index) {

                    try {
                        Cart.setSelectedSlot(MenuData.getCurrentSlots().get(index));
                        // The field is rewritten only when the slot resolved; a null entry leaves
                        // the previous text in place.
                        if (Cart.getSelectedSlot() != null) {
                            slotField.setLabelAndField("Scheduled Time", Cart.getSelectedSlot().getText());
                        }
                    } catch (Exception e) {
                        MyApplication.logMessage("DrawerActivity::onSlotSelectCallback::run(" + index + ") Couldn't select slot:");
                        e.printStackTrace();
                        showSnackbarText("Uh-oh! Something went wrong.\nPlease try again in a while.");
                    }
                }
            };
            showSlotPicker();
            MyApplication.sendEventHitWithContext(v.getContext(), R.string.ga_category_review_screen, R.string.ga_action_open_slot_picker, R.string.blank);
        }
    };

    /**
     * Used as the "Edit Order" action of the failed-checks snackbar. If a HomeSlidingTab is
     * already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it, this one
     * included.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReviewOrderActivity.this, HomeSlidingTab.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    };

    /**
     * Starts false so the fab stays hidden until a response passes the backend checks.
     */
    private Boolean showProceedButton = false;

    private Boolean pendingFlag = false;
    
    /**
     * Points the shared YumistCart proceed button at proceedToPayment, hiding the cart first.
     * Called from both onPostCreate and onStart, so the handler is set again each time the
     * activity starts. The fab shows only if the last response allowed it.
     */
    private void initCartButton() {
        YumistCart.setProceedButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YumistCart.hideCart();
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                proceedToPayment();
            }
        }, R.drawable.ic_action_proceed);
        if (isProceedButtonShown()) {
            showProceedFab();
        }
    }

    /**
     * Rebuilds one row per cart dish id that has a nonzero quantity; items is sized to the id
     * array only to drive the loop count. Each row's plus and minus buttons edit Cart directly and
     * update their own quantity text at once. They then call refreshOrder so the totals come from
     * the server.
     */
    private void populateDishes() {
        String[] ids = Cart.getDishIds();
        ListItem[] items = new ListItem[ids.length];

        if (dishContainer != null) {
            dishContainer.removeAllViews();
            if (items != null) {

                View row;
                TextView nameTextView;
                TextView priceTextView;
                ImageView thumb;

                RoundButton plusButton;
                for (int i = 0; i < items.length; i++) {
                    final String dishId = ids[i];

                    // Ids whose count dropped to zero stay in cartMap but get no row; for ids [a,
                    // b] with counts {a:2, b:0}, only a's row is drawn.
                    if (Cart.cartMap.get(dishId) != 0) {

                        final Dish dish = MenuData.getDish(dishId);

                        row = getLayoutInflater().inflate(R.layout.layout_dish_item_review, null);

                        thumb = (ImageView) row.findViewById(R.id.dish_review_iv_thumbnail);
                        nameTextView = (TextView) row.findViewById(R.id.dish_review_ctv_title);
                        priceTextView = (TextView) row.findViewById(R.id.dish_compact_ctv_price);

                        MyApplication.logMessage("ReviewOrder:dish type" + dish);
                        // Item types other than veg and non-veg leave the thumbnail at its layout
                        // default.
                        if (dish.itemType.equals("veg")) {
                            thumb.setImageResource(R.drawable.veg_icon);
                        } else if (dish.itemType.equals("non-veg")) {
                            thumb.setImageResource(R.drawable.nonveg_icon);
                        }

                        nameTextView.setText(dish.name);
                        priceTextView.setText(String.valueOf(dish.price));
                        final TextView quantityText = (TextView) row.findViewById(R.id.dish_compact_ctv_quantity);
                        quantityText.setText(String.valueOf(Cart.cartMap.get(dishId)));

                        final RoundButton minusButton = (RoundButton) row.findViewById(R.id.dish_compact_rb_minus);
                        minusButton.setBackgroundResource(R.drawable.dish_button);
                        minusButton.setTag(i);

                        if (Cart.cartMap.get(dishId) == 0) {
                            minusButton.setEnabled(false);
                        }
                        minusButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The guard is on the whole cart, not this dish, so the last item
                                // can't be removed. With a total of 3 and this dish at 1, the dish
                                // is removed, its count shows 0 and minus disables; the refresh
                                // then redraws without its row.
                                if (Cart.getTotalCount() > 1) {
                                    Cart.removeFromCart(dishId);
                                    quantityText.setText(String.valueOf(Cart.cartMap.get(dishId)));
                                    if (Cart.cartMap.get(dishId) == 0) {
                                        minusButton.setEnabled(false);
                                    }
                                    MyApplication.sendEventHit(v.getContext().getResources().getString(R.string.ga_category_review_screen), v.getContext().getResources().getString(R.string.ga_action_decrease_quantity), dish.id);

                                    if (Cart.getTotalCount() > 0) {
                                        refreshOrder();
                                    } else {
                                        DrawerActivity.showDownToast("Please add item to ");
                                        setOrderAmounts(0, 0.0, 0.0, 0.0, 0.0, 0.0);
                                        showOrderDetails();
                                    }
                                } else {
                                    DrawerActivity.showDownToast("You can't remove all items from the cart.");
                                }

                            }
                        });

                        plusButton = (RoundButton) row.findViewById(R.id.dish_compact_rb_plus);

                        plusButton.setTag(i);

                        plusButton.setBackgroundResource(R.drawable.dish_button);
                        plusButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Adding needs stock for one more unit and room for the dish's
                                // category in the cart. Otherwise a snackbar names the dish and
                                // Cart is left unchanged.
                                if (MenuData.isDishAvailable(dishId, 1) && Cart.isDishTypeAvailable(dish.category)) {

                                    Cart.addToCart(dishId);
                                    quantityText.setText(String.valueOf(Cart.cartMap.get(dishId)));
                                    // Turns minus back on once the count is positive again,
                                    // undoing the disable from a drop to zero.
                                    if (!minusButton.isEnabled()) {
                                        if (Cart.cartMap.get(dishId) > 0) {
                                            minusButton.setEnabled(true);
                                        }
                                    }

                                    MyApplication.sendEventHit(v.getContext().getResources().getString(R.string.ga_category_review_screen), v.getContext().getResources().getString(R.string.ga_action_increase_quantity), dish.id);

                                    refreshOrder();
                                } else {
                                    showSnackbarText("You can't add anymore " + MenuData.getDish(dishId).name);
                                }

                            }
                        });
                        LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.dish_compact_ll_button_parent);
                        LinearLayout linearLayoutRoot = (LinearLayout) row.findViewById(R.id.dish_review_ll_root);

                        dishContainer.addView(row);
                    }
                }
            } else {
                MyApplication.logMessage("OrderStatus::updateViewFromOrder() 'items' is null ");
            }
        } else
            MyApplication.logMessage("OrderStatus::updateViewFromOrder() 'holderDishDetail' is null ");
    }

    /**
     * Builds one AddonSuggestionGroup per inherited tab, with this activity as the add listener.
     * Only groups that loaded data and have entries are kept, and the card hides when none remain.
     * Runs from the onInitScreen override.
     */
    private void populateSuggestions() {
        try {
            suggestionContainer.removeAllViews();
            for (AddonTab tab : tabs) {
                AddonSuggestionGroup group = new AddonSuggestionGroup(this);
                group.bindTab(tab, this);
                if (group.isDataLoaded() && !group.isEmpty()) {
                    suggestionContainer.addView(group);
                }
            }
            if (suggestionContainer.getChildCount() > 0) {
                suggestionCard.setVisibility(View.VISIBLE);
            } else {
                suggestionCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refreshes the layout when a suggestion has been added
    private void refreshSuggestions() {
        try {
            for (int i = 0; i < suggestionContainer.getChildCount(); i++) {
                AddonSuggestionGroup group = (AddonSuggestionGroup) suggestionContainer.getChildAt(i);
                MyApplication.logMessage("ReviewOrderActivity::updateSuggestionsCard() container at iteration " + i + " returned " + group.isEmpty() + " for isEmpty()");
                if (group.isEmpty()) {
                    suggestionContainer.removeView(group);
                    // Stepping i back re-checks the slot the next child just shifted into. When
                    // child 1 of 3 is removed, old child 2 becomes child 1, which the loop would
                    // otherwise skip.
                    i--;
                }
            }
            if (suggestionContainer.getChildCount() > 0) {
                suggestionCard.setVisibility(View.VISIBLE);
            } else {
                suggestionCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request body for every refresh: Cart.toJson plus the show_suggestions flag. If the put
     * fails, it is logged and the plain cart JSON is still returned.
     */
    private JSONObject getCartJsonWithParams() {
        JSONObject result = Cart.toJson();
        try {
            result.put("show_suggestions", showSuggestions);
            MyApplication.logMessage("::getCartJSONWithAddedParams() result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears suggestionAdded so the toast appears once per added suggestion.
     */
    private void showItemAdded() {
        DrawerActivity.showDownToast("Item added");
        suggestionAdded = false;
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN), and older devices use setBackgroundDrawable.
     * setCouponEnabled passes null here to strip the field's box while a coupon is applied.
     */
    private void setCouponBackground(CustomEditText editText, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackgroundDrawable(background);
        } else {
            editText.setBackground(background);
        }
    }

    /**
     * Copies the list into a String array under "paymethods". With a null or empty list the intent
     * carries no "paymethods" key at all.
     */
    private Intent addPaymethodExtras(Intent intent) {
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            String[] methods = new String[paymentMethods.size()];
            for (int i = 0; i < paymentMethods.size(); i++) {
                methods[i] = paymentMethods.get(i);
            }
            intent.putExtra("paymethods", methods);
        }
        return intent;
    }

    /**
     * Rebuilds the screen from the suggestions block through parseScreenData and initScreen, then
     * stops asking the server for suggestions. If either call throws, showSuggestions stays true
     * and the next refresh asks again.
     */
    private void handleSuggestions(JSONObject suggestions) {
        // Load the suggestion data and rebuild the screen from it
        try {
            parseScreenData(suggestions);
            initScreen(getInitBundle(getAnalyticsCategory()));
            showSuggestions = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any call on this activity, from here or the superclass, passes through the showProceedButton
     * gate. The fab therefore can't appear before a passing response.
     */
    @Override
    public void showProceedFab() {
        if (isProceedButtonShown()) {
            super.showProceedFab();
        }
    }

    public void showLoader() {
        MyApplication.logMessage("HomeSlidingTab::showLoader()");
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        } else
            MyApplication.logMessage("HomeSlidingTab::showLoader() loader is null");
    }

    public void hideLoader() {
        MyApplication.logMessage("HomeSlidingTab::hideLoader()");
        if (loader != null) {
            loader.setVisibility(View.GONE);
        } else
            MyApplication.logMessage("HomeSlidingTab::hideLoader() loader is null");
    }

    /**
     * Hook for screen initialisation; refills the suggestion card from the current tabs.
     */
    @Override
    protected void onInitScreen()

    {
        populateSuggestions();
    }

    /**
     * The apply button toggles. If Cart holds a coupon longer than one character, it clears it and
     * refreshes; otherwise it applies the text field's code, so a one-character stored code counts
     * as none. setCouponEnabled keeps the label in step.
     */
    View.OnClickListener couponClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (Cart.couponCode != null && Cart.couponCode.length() > 1) {
                couponEditText.setText("");
                Cart.couponCode = "";
                refreshOrder();
            } else
                applyCoupon();
        }
    };

    /**
     * Trims the input, so "  SAVE " is sent as "SAVE"; blank input only shows a toast. The code is
     * stored in Cart before the request, and the response clears it again if the server doesn't
     * apply it.
     */
    void applyCoupon() {
        couponEditText.clearFocus();
        couponCode = couponEditText.getText().toString().trim();
        if (couponCode == null || couponCode.isEmpty()) {
            DrawerActivity.showDownToast("Please enter coupon.");
        } else {
            Cart.couponCode = couponCode;
            refreshOrder();
        }
    }

    /**
     * The attached payment methods are those from the latest response with an applied coupon.
     */
    public void proceedToPayment() {
        MyApplication.logMessage("Review order: in proceed");
        Intent intent = createIntent(PaymentActivity.class);
        intent = addPaymethodExtras(intent);
        startActivity(intent);
    }

    /**
     * Redraws from Cart and from the fields set by the last response. promoText is shown when
     * promoMessage has text and is otherwise left as it was.
     */
    void showOrderDetails() {
        wrapper.setVisibility(View.VISIBLE);
        if (promoMessage != null && promoMessage.length() > 0) {
            promoText.setVisibility(View.VISIBLE);
            promoText.setText(promoMessage);
        }

        if (Cart.getSelectedSlot() != null) {
            slotField.setLabelAndField("Scheduled Time", Cart.getSelectedSlot().getText());
        }
        if (Cart.currentAddress != null) {
            addressField.setLabelAndField("Address", Cart.currentAddress.address);
        }

        // The extra fields are views held in extraFieldList. Removing them first lets a second
        // call add the same views again, since a view that already has a parent can't be added.
        extraFieldsContainer.removeAllViews();
        if (extraFieldList != null && extraFieldList.size() > 0) {
            extraFieldsContainer.setVisibility(View.VISIBLE);
            for (FieldWithLabel field : extraFieldList) {
                extraFieldsContainer.addView(field);
            }
        } else {
            extraFieldsContainer.setVisibility(View.GONE);
        }

        populateDishes();
        if (dialogGraphic != null)
            showDialogGraphic(dialogGraphic);

    }

    /**
     * The loader shows and the proceed button hides until the async response arrives.
     * onReviewOrderResponse hides the loader again and decides whether the button comes back.
     */
    void refreshOrder() {
        showLoader();
        YumistCart.hideProceedButton(false);
        // Each call sends a fresh snapshot of Cart, so quantity and coupon edits made just before
        // are included.
        RequestApplyCoupon requestApplyCoupon = new RequestApplyCoupon(getCartJsonWithParams(), new JsonCallback() {

            @Override
            public void onResponse(JSONObject response) {
                onReviewOrderResponse(response);
            }
        });
        requestApplyCoupon.execute();
    }

    public Boolean isProceedButtonShown() {
        return showProceedButton;
    }

    /**
     * The response passes amount, delivery_charge, discount, tax, service_tax and sub_total into
     * these six parameters in that order. All six are written straight into Cart's static totals.
     */
    void setOrderAmounts(int amount, double deliveryCharge, double discount, double totalTax, double serviceTax, double
            extraCharge) {

        Cart.totalAmount = amount;
        Cart.deliveryCharge = deliveryCharge;
        Cart.discount = discount;
        Cart.totalTax = totalTax;
        Cart.serviceTax = serviceTax;
        Cart.extraCharge = extraCharge;
    }

    /**
     * Adds one unit of the suggested dish, hides its view, removes groups left empty, then
     * refreshes. suggestionAdded lets the response toast "Item added".
     */
    @Override
    public void onAdd(Dish dish, DishViewSuggestion suggestionView) {
        Cart.addToCart(dish.id);
        MyApplication.sendEventHit(getResources().getString(R.string.ga_category_review_screen), getResources().getString(R.string
                        .ga_action_add_suggestion), dish
                .id);

        suggestionAdded = true;
        suggestionView.setVisibility(View.GONE);
        refreshSuggestions();

        refreshOrder();
    }

    /**
     * A successful reply with data drives the screen. A reply with success false is turned into an
     * exception, after first opening login if token_valid is false. Any exception, including a
     * missing required key, lands in the catch. The catch turns off proceed, re-enables the coupon
     * field and offers a retry that calls refreshOrder.
     */
    void onReviewOrderResponse(JSONObject jsonData) {
        MyApplication.logMessage("ReviewOrderActivity::onReviewOrderResponse() response = " + jsonData);
        hideLoader();
        // Dropping the previous methods means only methods this reply sends for an applied coupon
        // are forwarded to payment.
        if (paymentMethods != null && paymentMethods.size() > 0)
            paymentMethods.clear();

        try {
            boolean couponSuccess = jsonData.optBoolean("success", false);
            if (couponSuccess) {
                JSONObject orderJson = jsonData.getJSONObject("data");

                // If backend checks failed, offer to edit the order
                if (!orderJson.optBoolean("checks_passed", false)) {
                    setShowProceedButton(false);
                    hideProceedFab();
                    showSnackbarWithAction(orderJson.getString("message"), Snackbar
                            .LENGTH_INDEFINITE, "Edit Order", homeClickListener);
                } else {
                    setShowProceedButton(true);
                    showProceedFab();
                    displaySnackbar(snackbar);
                }
                JSONObject suggestions = orderJson.optJSONObject("suggestions");
                if (suggestions != null)
                    handleSuggestions(suggestions);

                // Get promo_message if present
                if (orderJson.has("promo_message"))
                    promoMessage = orderJson.optString("promo_message");

                extraFieldList = FieldWithLabel.parseJSONArray(this, orderJson.optJSONArray("review_data"));

                // Unlike the opt* reads, these throw on a missing key and send control to the
                // catch. Its setShowProceedButton(false) then overrides any true set above.
                setOrderAmounts(orderJson.getInt("amount"), orderJson.getDouble("delivery_charge"), orderJson.getDouble
                        ("discount"), orderJson.getDouble("tax"), orderJson.getDouble("service_tax"), orderJson.getDouble
                        ("sub_total"));

                showOrderDetails();
                // Nothing else set the flag PaymentActivity reads before asking to clear the coupon
                // on Back; it follows whether the server applied the coupon.
                Cart.setCartLoaded(orderJson.optBoolean("coupon_applied", false));
                // With a coupon applied, the field is locked and the button turns into clear. The
                // message falls back to MyApplication.couponAppliedMessage when the reply's
                // message is absent or JSON null.
                if (orderJson.optBoolean("coupon_applied", false)) {
                    String message = MyApplication.couponAppliedMessage;
                    if (orderJson.has("message") && !orderJson.isNull("message")) {
                        message = orderJson.getString("message");
                    }

                    if (orderJson.has("paytm_promo")) {
                        // get whether the coupon is paytm coupon
                        Cart.paytmPromo = orderJson.getString("paytm_promo");
                    } else {
                        // Stored as the string "false" when the key is absent, matching the string
                        // type of the server's value.
                        Cart.paytmPromo = "false";
                    }

                    DrawerActivity.showDownToast(message);
                    MyApplication.logMessage("ReviewOrderActivity::onReviewOrderResponse() coupon_applied = " + Cart.couponCode + " " +
                            "message = " + message);
                    FacebookEventLogger.logCoupon(Cart.couponCode);

                    // Only a reply with an applied coupon can fill paymentMethods; otherwise it
                    // stays empty after the clear above.
                    if (orderJson.has("allowed_payment_methods"))
                        setAllowedPaymentMethods(orderJson.getJSONObject("allowed_payment_methods"));
                    setCouponEnabled(false);
                } else {
                    // A coupon the server didn't apply is dropped from Cart and the server's
                    // message is shown. The suggestion toast appears only when no coupon was
                    // pending.
                    if (!CommonUtilities.isNullOrEmpty(Cart.couponCode)) {
                        Cart.couponCode = "";
                        DrawerActivity.showDownToast(orderJson.getString("message"));
                    } else if (suggestionAdded)
                        showItemAdded();
                    setCouponEnabled(true);
                }
            } else {
                setCouponEnabled(true);
                setShowProceedButton(false);
                // token_valid defaults to true, so only an explicit false opens login. The throw
                // still follows, so the catch's error overlay is shown as well.
                if (!jsonData.optBoolean("token_valid", true)) {
                    // go to login page
                    showLoginBeforeActivity(this);
                }
                throw new Exception();
            }

        } catch (Exception e) {
            setCouponEnabled(true);
            setShowProceedButton(false);
            String title = MyApplication.genericErrorTitle,
                    description = MyApplication.tryLaterMessage;
            MyApplication.logMessage("Exception in coupon parsing:" + e.getMessage());
            e.printStackTrace();
            // Online failures get a generic overlay whose action hides it and retries. Offline
            // failures get the retry view. Both retry through refreshOrder, so the loader and the
            // request run again.
            if (MyApplication.isNetworkAvailable()) {
                MyApplication.logMessage("ReviewOrderActivity::onReviewOrderResponse() internet available, showing default overlay");
                showOverlay(title, description, new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay(null);
                        refreshOrder();
                    }
                });
            } else {
                MyApplication.logMessage("ReviewOrderActivity::onReviewOrderResponse() internet unavailable, showing no-connection overlay");
                showRetryView(MyApplication.serverUnreachableMessage, MyApplication.retryMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoadingOverlay();
                        refreshOrder();
                    }
                });
            }
        }

        // Reset on every path, errors included, so a later unrelated response won't show "Item
        // added".
        suggestionAdded = false;
    }

    public void setShowProceedButton(Boolean value) {
        MyApplication.logMessage("ReviewOrderActivity::setShowProceedButton(" + value + ")");
        showProceedButton = value;
    }

    /**
     * Enabled means the field is editable, the button reads apply and the original background is
     * back. Disabled means a locked field with no background and a clear label.
     */
    public void setCouponEnabled(Boolean enabled) {
        couponEditText.setEnabled(enabled);
        if (enabled) {
            applyButton.setText(R.string.apply_coupon);
            setCouponBackground(couponEditText, couponBackground);
        } else {
            applyButton.setText(R.string.clear_coupon);
            setCouponBackground(couponEditText, null);
        }
    }

    /**
     * Replaces the list with allowed_methods. A missing key stops parsing without a message: if
     * "message" is absent, couponMessage keeps its old value and the list stays empty. Needs
     * paymentMethods, which onCreate creates.
     */
    void setAllowedPaymentMethods(JSONObject allowedMethods) {
        if (paymentMethods != null && paymentMethods.size() > 0)
            paymentMethods.clear();
        try {
            couponMessage = allowedMethods.getString("message");
            JSONArray methodArray = allowedMethods.getJSONArray("allowed_methods");
            for (int i = 0; i < methodArray.length(); i++) {
                paymentMethods.add(methodArray.getString(i));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected String getScreenName() {
        // Uses the activity title as the analytics screen name.
        return String.valueOf(getTitle());
    }

    @Override
    protected String getAnalyticsCategory() {
        // Fixed category id, also passed to getInitBundle when handleSuggestions rebuilds the
        // screen.
        return "4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request or result code, triggers a refresh so the totals
        // reflect the current Cart.
        super.onActivityResult(requestCode, resultCode, data);
        refreshOrder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the review layout into the inherited content_frame and binds every view field
        // here. onStart's refreshOrder and the response handler use these fields.
        super.onCreate(savedInstanceState);
        MyApplication.logMessage("ReviewOrderActivity::onCreate()");

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.activity_review_order, null);
        contentFrame.addView(content);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        paymentMethods = new ArrayList<String>();

        wrapper = (LinearLayout) findViewById(R.id.review_order_ll_wrapper);
        promoText = (CustomTextView) findViewById(R.id.review_order_promo_text);

        // Setup button and click listener
        editIcon = (ImageButton) findViewById(R.id.review_order_iv_edit_icon);
        editIcon.setOnClickListener(editClickListener);

        loader = (RelativeLayout) findViewById(R.id.review_order_rl_loader);
        suggestionCard = (CardView) findViewById(R.id.review_order_suggestion_card);
        suggestionContainer = (LinearLayout) findViewById(R.id.review_order_ll_suggestion_container);

        deliveryDetailsCard = (CardView) findViewById(R.id.review_order_delivery_details_card);

        couponEditText = (CustomEditText) findViewById(R.id.review_order_coupon_code);
        // Captured before setCouponEnabled(false) can set it to null, so the original box can be
        // restored later.
        couponBackground = couponEditText.getBackground();

        // Restores a coupon already held in Cart; the next response decides whether it still
        // applies.
        if (Cart.couponCode != null && Cart.couponCode.length() > 0) {
            couponEditText.setText(Cart.couponCode);
        }
        // The fab hides while the coupon field has focus. It comes back on blur only if the last
        // response allowed it.
        couponEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MyApplication.logMessage("ReviewOrderActivity::couponEditText::onFocusChange() hasFocus = " + hasFocus);
                if (hasFocus == true)
                    hideProceedFab();
                else {
                    MyApplication.logMessage("ReviewOrderActivity::couponEditText::onFocusChange() will proceed button be shown = " +
                            isProceedButtonShown());
                    if (isProceedButtonShown())
                        showProceedFab();

                }

            }
        });
        // The keyboard's Done applies the coupon like the button's apply branch, but it never
        // clears. Other actions return false and fall through to default handling.
        couponEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    applyCoupon();
                    handled = true;
                }
                return handled;
            }
        });

        applyButton = (TextView) findViewById(R.id.apply_coupon_tv);
        applyButton.setOnClickListener(couponClickListener);

        slotField = (FieldWithLabel) findViewById(R.id.review_order_slot);
        addressField = (FieldWithLabel) findViewById(R.id.review_order_address);

        dishContainer = (LinearLayout) findViewById(R.id.review_order_dish_details_go_here);
        extraFieldsContainer = (LinearLayout) findViewById(R.id.review_order_extra_fields);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MyApplication.logMessage("ReviewOrderActivity::onPostCreate()");
        // Registers this activity with YumistCart before initCartButton installs the proceed
        // handler.
        YumistCart.setActivity(this);
        initCartButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-fetches the totals on every start. initCartButton is called right after the request
        // is sent and reads the flag from the previous response.
        refreshOrder();
        MyApplication.logMessage("ReviewOrderActivity::onStart()");
        initCartButton();
    }
}
