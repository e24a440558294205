/*
 * Runs the checkout payment screen: it loads the allowed payment methods from the server, shows
 * them as selectable views, and places the order with cash, PayTM, RazorPay or YumCash. When the
 * YumCash balance covers only part of the total, a second method is picked for the remainder. The
 * cart's proceed button calls placeOrder, which checks state in pushOrder and sends the order.
 * onPlaceOrderResponse then either finishes at once or hands off to the PayTM SDK or RazorPay
 * Checkout, whose callbacks report the result to the server. Direct completions and failures end
 * in postOrder, which restores the payment options, clears isRequestRunning and opens the
 * thank-you screen or shows an error. selectedMethodIndex depends on the fixed order of
 * paymentMethods (cash, PayTM, RazorPay, YumCash), and razorPayTransactionType tells the RazorPay
 * callbacks whether money was being added or an order paid.
 */
package com.eltaren.yumist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.eltaren.animation.MaterialAnimator;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.DialogAddMoney;
import com.eltaren.customViews.PaymentMethodView;
import com.eltaren.customViews.YumistCart;
import com.eltaren.customViews.YumistConfirmDialog;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.MenuData;
import com.eltaren.models.PaymentMethod;
import com.eltaren.models.UserSession;
import com.eltaren.network.RazorpayRequest;
import com.eltaren.network.RequestGetPaymentMethods;
import com.eltaren.network.RequestGetYumCashBalance;
import com.eltaren.network.RequestPlaceOrder;
import com.eltaren.network.RequestPostAddYumCash;
import com.eltaren.network.UpdatePaymentStatusRequest;
import com.eltaren.utilities.AnalyticsUtility;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.utilities.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActivity extends DrawerActivity implements PaymentResultListener {

    /* region Constants */

    private static final int RAZORPAY_TYPE_ADD_MONEY_AND_ORDER = 627;
    private static final String JSON_KEY_ORDER_ID = "order_id";
    /**
     * Possible values of razorPayTransactionType; onPaymentSuccess and onPaymentError switch on
     * them, so the two constants must stay distinct from each other.
     */
    private static final int RAZORPAY_TYPE_ADD_MONEY = 626;
    /**
     * Key read from the place-order response and reused as an Intent extra name for the thank-you
     * screen, so both sides share this spelling.
     */
    private static final String JSON_KEY_REFERRAL_OBJECT = "referral_object";
    /**
     * Also reused as the boolean extra name passed to the thank-you screen in postOrder.
     */
    private static final String JSON_KEY_IS_REFERRAL_PRESENT = "is_referral_present";
    private static final String JSON_KEY_SUCCESS = "success";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_MESSAGE = "message";
    /**
     * When a failed response carries this flag as false, the handlers treat the login as expired
     * and route to the login screen with status code "504".
     */
    private static final String JSON_KEY_TOKEN_VALID = "token_valid";
    private static final String JSON_KEY_PAYMENT_METHODS = "payment_methods";
    /**
     * Fallback hint for the add-money dialog, used when the YumCash balance response has no
     * promo_message.
     */
    private static final String ADD_MONEY_DIALOG_HINT_TEXT_DEFAULT = "Enter the amount you want to put in your YumCash";
    /**
     * Method names are compared against server method names and the Intent list, and are sent to
     * the server as payment_method, so they must match the server's spelling exactly.
     */
    private static final String YUM_CASH_NAME = "YUMCASH";
    private static final String JSON_KEY_AMOUNT_TO_PAY = "amount_to_pay";
    private static final String JSON_KEY_YUM_TXN_ID = "yum_txn_id";
    private static final String JSON_KEY_IS_REDIRECT_NEEDED = "is_redirect_needed";
    /**
     * Passed as the image option inside buildRazorPayOptions; the add-money checkout builds its
     * options elsewhere.
     */
    private static final String RAZORPAY_IMAGE_URL = "https://www.shop.example/pictures/YLogo.png";
    private static final String RAZORPAY_THEME_COLOR = "#CE3529";
    /**
     * Label of the YumCash action shown by updateYumCashBalanceText when the balance is zero or
     * below.
     */
    private static final String ACTION_ADD_MONEY = "+ Add Money";
    private static final String COD_NAME = "COD";
    private static final String PAYTM_NAME = "PAYTM";
    private static final String RAZORPAY_NAME = "RAZORPAY";
    /**
     * Boolean written to the "prefs" SharedPreferences file when the YumCash entry (index 3) is
     * selected.
     */
    private static final String PREF_USER_LEARNED_YUM_CASH = "user_learned_yumcash";
    /* endregion */

    /* region Static fields */

    public static LinearLayout totalCostWrapper;

    /**
     * The two arrays below are sized from slotCount during class initialisation, so changing
     * slotCount later does not resize them.
     */
    public static int slotCount = 2;
    public static boolean[] methodEnabledFlags = new boolean[slotCount];
    public static String[] methodLabels = new String[slotCount];
    /**
     * Tracks if any of payment related tasks is running in the background.
     */
    public static boolean isRequestRunning = false;

    /**
     * Theme passed to the PayTM checkout.
     */
    private static String paytmTheme = "merchant";
    /**
     * <b>Channel Id</b>
     */
    private static String paytmChannelId = "WAP";
    /**
     * <b>Merchant Id</b>
     */
    private static String paytmMerchantId;
    /**
     * <b>Industry Type</b>
     */
    private static String paytmIndustryType;
    /**
     * <b>Website</b>
     */
    private static String paytmWebsite;
    /**
     * Stores whether a PayTM promo campaign is applied.
     */
    private static boolean paytmPromoApplied = false;

    /* endregion */

    /* region Fields */

    /**
     * Reference to this Activity.
     */
    private PaymentActivity activity;
    /**
     * Same instance as this; the user-reload callback in postOrder uses it to show the login
     * screen.
     */
    private DrawerActivity hostActivity;
    private OverlayHelper overlayHelper;
    /**
     * Used for retrieving the user's ID.
     */
    private SharedPreferences prefs;
    /**
     * Rebuilt by initAllPaymentMethods, refreshPaymentMethodViews and showAddMoneyDialog, each
     * time wired to onAddMoneyResponse, so a new instance replaces any earlier one.
     */
    private DialogAddMoney addMoneyDialog;
    /**
     * Kept so onStop can cancel a balance request that is still in flight.
     */
    private RequestGetYumCashBalance yumCashRequest;
    /**
     * Kept so onStop can cancel the payment-methods request if the screen stops before it answers.
     */
    private RequestGetPaymentMethods paymentMethodsRequest;
    /**
     * Shown by initPaymentMethodsRequest and hidden first thing in onPaymentMethodsResponse.
     */
    private FrameLayout paymentLoader;
    /**
     * The first three children are read by position as cash, PayTM and online buttons, and the
     * checked ID picks the method for the remainder.
     */
    private RadioGroup partialMethodGroup;
    private LinearLayout partialLayout;
    private LinearLayout partialSeparator;
    private LinearLayout partialPromoParent;
    /**
     * Temporarily store the order ID here for RazorPay use.
     */
    private String orderId;
    /**
     * Holds one PaymentMethodView per entry of paymentMethods, in the same order, so a view's
     * position equals the index passed to selectItem.
     */
    private LinearLayout paymentMethodContainer;
    /** Stores the message that needs to be displayed to the user depending on what part of the ordering process is currently being carried out. */
    private String couponMessage = "Please wait while coupon is being applied";
    /** Holds the default list of enabled payment methods. */
    private ArrayList<String> enabledPaymentMethods;
    /** Holds the fallback list of payment methods, containing only cash on delivery. */
    private ArrayList<String> fallbackMethods;
    /** Index of the currently selected payment method. */
    private int selectedMethodIndex = 0;
    /**
     * These four fields are replaced by fromJSON results in onPaymentMethodsResponse, or by fresh
     * objects in initAllPaymentMethods and refreshPaymentMethodViews.
     */
    private PaymentMethod paytmMethod;
    private PaymentMethod yumCashMethod;
    private PaymentMethod razorpayMethod;
    /**
     * Built lazily on the first back press with a loaded cart and reused afterwards.
     */
    private YumistConfirmDialog confirmDialog;
    /**
     * Set to the production service each time proceedToPaytm runs.
     */
    private com.paytm.pgsdk.PaytmPGService paytmService = null;
    /** <i>paytmPending</i> is true after a PayTM transaction has been started, and turns false when the order is posted. */
    private boolean paytmPending = false;
    private PaymentMethod codMethod;
    /**
     * Active restriction list: set from the Intent in onCreate and replaced by every
     * restrictPaymentMethods call, which postOrder uses to restore options after an attempt.
     */
    private ArrayList<String> enabledMethods;
    /**
     * Rounded, formatted total captured in pushOrder before the request, because postOrder clears
     * the cart before building the thank-you extras.
     */
    private String totalCostString;
    /**
     * Text summary captured in pushOrder for the same reason as totalCostString.
     */
    private String orderDetails;
    /**
     * Index order is fixed: 0 cash, 1 PayTM, 2 RazorPay, 3 YumCash. selectItem,
     * autoSelectEnabledPaymentMethod and the select helpers hard-code these positions.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    /**
     * Set from the place-order response by setReferralData and forwarded to the thank-you screen
     * on success.
     */
    private boolean isReferralPresent;
    private String referralJson;
    /**
     * Set just before a RazorPay Checkout opens, so the later success or error callback knows
     * which server request to send.
     */
    private int razorPayTransactionType;
    /**
     * YumCash transaction ID for the open RazorPay Checkout, echoed back to the server in the
     * callback request.
     */
    private String razorPayTxnId;
    /**
     * Whole-number add-money amount parsed in openAddMoneyCheckout and sent as both amount
     * arguments of RequestPostAddYumCash.
     */
    private int addMoneyAmount;
    /**
     * Amount string the server asked to collect through RazorPay; parsed to a float in the
     * RazorPay callbacks.
     */
    private String paymentAmount;
    private CustomTextView totalCostText;
    private CustomTextView promoText;
    private TextView partialMessageText;
    private Button partialAddMoneyButton;
    /**
     * Held so the request object outlives the call that started it; its callback goes to
     * onPlaceOrderResponse.
     */
    private RequestPlaceOrder placeOrderRequest;

    /**
     * Builds the place-order body from the cart, location, chosen slot and user. When partial
     * payment applies, payment_method is the remainder method and use_yumcash is true. If any put
     * throws, the error is logged and the object is returned with only the keys set before the
     * failure.
     */
    private JSONObject buildPlaceOrderParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("address_id", Cart.getCurrentAddress().id);
            params.put("cart", Cart.toJson());
            params.put("latitude", String.valueOf(getAppInstance().fineLocation.getLatitude()));
            params.put("longitude", String.valueOf(getAppInstance().fineLocation.getLongitude()));
            params.put("process_time", String.valueOf(Cart.getSelectedSlot().getTimestamp()));
            params.put("payment_method", getSelectedPaymentMethod().getName());
            params.put("use_yumcash", isPartialPaymentNeeded());
            params.put("name", UserSession.getUserName());
            params.put("email", UserSession.getUserEmail());
        } catch (Exception e) {
            MyApplication.logMessage("CheckoutActivity:getPlaceOrderParams Error in cart json convert" + e.toString());
        }

        return params;
    }

    /**
     * Initialises the default list of payment methods (COD, PAYTM, YUMCASH and RAZORPAY) and the fallback list (COD).
     * <p/>
     * The lists are only initialised if the default list is null.
     */
    private void initDefaultPaymentMethods() {
        MyApplication.logMessage("PaymentActivity::initDefaultEnabledPaymentMethods()");
        // The null guard keeps a server or fallback list stored through setEnabledPaymentMethods
        // from being overwritten when getDefaultEnabledMethods calls this again.
        if (enabledPaymentMethods == null) {
            MyApplication.logMessage("PaymentActivity::initDefaultEnabledPaymentMethods() ArrayList is null, initialising.");
            enabledPaymentMethods = new ArrayList<>();
            enabledPaymentMethods.add(COD_NAME);
            enabledPaymentMethods.add(PAYTM_NAME);
            enabledPaymentMethods.add(YUM_CASH_NAME);
            enabledPaymentMethods.add(RAZORPAY_NAME);

            fallbackMethods = new ArrayList<>();
            fallbackMethods.add(COD_NAME);
        }
    }

    /**
     * Checks if at least one of cash, PayTM or RazorPay can be used to pay the remainder of a partial payment.
     *
     * @return <b>True</b> if at least one of these methods allows partial payment, <b>False</b> otherwise.
     */
    private boolean isRemainderMethodAvailable() {
        // Dereferences all three methods, so they must be non-null; refreshPaymentMethodViews
        // creates disabled placeholders for any that are missing.
        return codMethod.isPartialAllowed() || paytmMethod.isPartialAllowed() || razorpayMethod.isPartialAllowed();
    }

    /**
     * Shows or hides the partial payment method options depending on whether each method allows partial payment.
     */
    private void updatePartialMethodVisibility() {
        // Hides each remainder option whose method does not allow partial payment. This relies on
        // the group's children being ordered cash, PayTM, online.
        if (partialMethodGroup != null) {
            partialMethodGroup.getChildAt(0).setVisibility(codMethod.isPartialAllowed() ? View.VISIBLE : View.GONE);
            partialMethodGroup.getChildAt(1).setVisibility(paytmMethod.isPartialAllowed() ? View.VISIBLE : View.GONE);
            partialMethodGroup.getChildAt(2).setVisibility(razorpayMethod.isPartialAllowed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the method for the amount YumCash does not cover. If at least one remainder method
     * allows partial payment, the checked radio button decides, and null means nothing is checked
     * or the group is missing. Otherwise RazorPay is returned.
     */
    private PaymentMethod getPartialPaymentMethod() {
        PaymentMethod selectedMethod = null;
        if (isRemainderMethodAvailable()) {
            if (partialMethodGroup != null) {
                switch (partialMethodGroup.getCheckedRadioButtonId()) {
                    case R.id.payment_rb_partial_method_cash:
                        selectedMethod = getCashMethod();
                        break;
                    case R.id.payment_rb_partial_method_paytm:
                        selectedMethod = getPaytmMethod();
                        break;
                    case R.id.payment_rb_partial_method_online:
                        selectedMethod = getRazorpayMethod();
                        break;
                    default:
                        MyApplication.logMessage("PaymentActivity::isPartialPaymentMethodSelected() no payment method selected");
                        Crashlytics.log(0, "PARTIAL_PAYMENT", "Checked radio button ID not matching any of cash, paytm or online");
                        break;
                }
            }
        } else {
            // With no remainder option offered to the user, the remainder is still charged through
            // RazorPay.
            selectedMethod = getRazorpayMethod();
        }
        return selectedMethod;
    }

    private PaymentMethod getSelectedPaymentMethod() {
        // With YumCash selected, a balance of 150 and a total of 400, partial payment applies, so
        // this returns the remainder method, for example PayTM. With a balance of 500 it returns
        // the YumCash method itself.
        return isPartialPaymentNeeded() ? getPartialPaymentMethod() : getSelectedMethod();
    }

    /**
     * Checks if user has selected a payment method. This is used only when partial payment option is being used.
     *
     * @return <b>true</b> if some payment method is selected, <b>false</b> otherwise.
     */
    private boolean isPartialPaymentMethodSelected() {
        boolean isMethodSelected = false;

        // A missing group counts as nothing selected, so pushOrder rejects a partial order when a
        // remainder method is available.
        if (partialMethodGroup != null) {
            switch (partialMethodGroup.getCheckedRadioButtonId()) {
                case R.id.payment_rb_partial_method_cash:
                case R.id.payment_rb_partial_method_paytm:
                case R.id.payment_rb_partial_method_online:
                    isMethodSelected = true;
                    MyApplication.logMessage("PaymentActivity::isPartialPaymentMethodSelected() some payment method selected");
                    break;
                default:
                    MyApplication.logMessage("PaymentActivity::isPartialPaymentMethodSelected() no payment method selected");
                    break;
            }
        }

        return isMethodSelected;
    }

    /**
     * Sets isRequestRunning before pushOrder, so the payment controls are disabled and back
     * presses are blocked while the order is in flight.
     */
    private void placeOrder() {
        YumistCart.showProgress();
        isRequestRunning = true;
        couponMessage = "Please wait while your order is being processed";
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        pushOrder();
        // Synchronous failures in pushOrder call postOrder, which clears the flag, so the progress
        // view is only shown again when a request is really pending.
        if (isRequestRunning) {
            YumistCart.showProgress();
        }
    }

    /**
     * Validates the selected method, cart, address and login, then fires the place-order request.
     * Each failed check ends in postOrder(false, ...) with a message. Status "504" is used for the
     * login case so postOrder opens the login screen.
     */
    private void pushOrder() {
        MyApplication.logMessage("PaymentActivity::pushOrder()");

        // getSelectedMethod falls back to the cash method on a bad index, so null here means the
        // list itself holds null.
        if (getSelectedMethod() == null) {
            MyApplication.logMessage("PaymentActivity::pushOrder() selected payment method is null, can't place order");
            postOrder(false, "Uh-oh, something went wrong!\nPlease try again in a while.", "500");
        } else if (!getSelectedMethod().isAvailable()) {
            MyApplication.logMessage("PaymentActivity::pushOrder() selected payment method is disabled, can't place order");
            String errorMessage = "Can't use " + getSelectedMethod().getDisplayName() + " with this order.\nPlease continue with another payment option.";
            postOrder(false, errorMessage, "500");
        } else {
            // All options are disabled before the request so the selection cannot change
            // mid-order; postOrder re-applies the active restriction list afterwards.
            disableAllPaymentOptions();
            updatePaymentControls();

            // isRequestRunning is true here when called from placeOrder, so the clear-cart button
            // is hidden for the duration.
            YumistCart.setClearCartButtonVisibility(!isRequestRunning);

            if (Cart.getCartMapRef() != null) {
                try {
                    MyApplication.logMessage("PaymentActivity::pushOrder() inside main try-catch");
                    orderDetails = buildOrderSummary();
                    // Example: a cart total of 399.6 is rounded to 400 before formatting.
                    totalCostString = CommonUtilities.formatCurrency(Math.round(Cart.getTotalAmount()));

                    if (Cart.getCurrentAddress() == null) {
                        MyApplication.logMessage("PaymentActivity::pushOrder() getSelectedAddress() returned null");
                        postOrder(false, "There is some issue with selected address\nPlease go back and select it again.", "500");
                    } else if (!UserSession.isUserVerified()) {
                        MyApplication.logMessage("PaymentActivity::pushOrder() User::isValid() returned false");
                        postOrder(false, "Please login again to continue", "504");
                    } else {
                        // With partial payment, a method for the remaining amount must be selected if any is available.
                        if (isPartialPaymentNeeded()) {
                            // A remainder method must be checked only when one is on offer; when
                            // none is, getPartialPaymentMethod supplies RazorPay on its own.
                            if (isRemainderMethodAvailable() && !isPartialPaymentMethodSelected()) {
                                postOrder(false, "Please select how you'd like to pay the remaining amount", "500");
                            } else {
                                firePlaceOrderRequest();
                            }
                        } else {
                            MyApplication.logMessage("PaymentActivity::pushOrder() isPaytmPromoApplied = " + isPaytmPromoApplied());
                            firePlaceOrderRequest();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any unexpected exception from the checks or the summary ends the attempt
                    // with the generic message.
                    postOrder(false, "Uh-oh, something went wrong!\nPlease try again in a while.", "500");
                }
            } else {
                MyApplication.logMessage("PaymentActivity"
                        + "::pushOrder() Couldn't execute post order task. HashMap retrieved from the Cart is null");
                postOrder(false, "Uh-oh, something went wrong!\nPlease try again in a while.", "500");
            }
        }
    }

    private void firePlaceOrderRequest() {
        MyApplication.logMessage("PaymentActivity::firePlaceOrderRequest()");
        // Logs the list-selected method, which is YumCash for a partial payment, not the remainder
        // method sent to the server.
        FacebookEventLogger.logCheckout(Cart.getTotalAmount(), getSelectedMethod().getName(), "order");

        placeOrderRequest = new RequestPlaceOrder(buildPlaceOrderParams(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onPlaceOrderResponse(response);
            }
        });
        placeOrderRequest.execute();
    }

    /**
     * Creates a String of all the dishes in the cart and their quantities, one dish per line,
     * e.g. "Burger x 2".
     *
     * @return a String representing the complete current order
     */
    private String buildOrderSummary() {
        String itemsString = "";
        HashMap<String, Integer> cartHashMap = Cart.getCartMap();

        for (String key : cartHashMap.keySet()) {
            Dish dish = MenuData.getDish(key);
            // Entries with a zero or negative quantity, or whose dish is not in MenuData, are
            // skipped. Line order follows HashMap iteration, not the order items were added.
            if (cartHashMap.get(key) > 0 && dish != null) {
                itemsString = itemsString + dish.name + " x " + String.valueOf(cartHashMap.get(key)) + "\n";
            }
        }
        return itemsString;
    }

    /**
     * Disabling only clears the enabled flag; the enable helpers also make the method visible, so
     * a disabled method keeps its current visibility.
     */
    private void disablePaytmOption() {
        MyApplication.logMessage("PaymentActivity::disablePaytmOption()");
        if (getPaytmMethod() != null) {
            getPaytmMethod().setEnabled(false);
        }
    }

    /**
     * Disables the RazorPay payment option, if possible.
     */
    private void disableRazorpayOption() {
        MyApplication.logMessage("PaymentActivity::disableRazorpayOption()");
        if (getRazorpayMethod() != null) {
            getRazorpayMethod().setEnabled(false);
        }
    }

    private void selectPaytmMethod() {
        // Index 1 in paymentMethods is PayTM.
        selectItem(1);
    }

    private void selectCashMethod() {
        // Index 0 in paymentMethods is cash on delivery.
        selectItem(0);
    }

    private void selectYumCashMethod() {
        // Index 3 in paymentMethods is YumCash; selectItem also records that the user has used
        // YumCash.
        selectItem(3);
    }

    /**
     * Creates fresh instances of all four methods, fills paymentMethods in the fixed index order,
     * starts a balance refresh and rebuilds the method views. Unlike refreshPaymentMethodViews, it
     * neither applies restrictions nor auto-selects.
     */
    private void initAllPaymentMethods(final Context context, LinearLayout paymentMethodContainer) {
        setCodMethod(new PaymentMethod(COD_NAME, "Cash on Delivery"));
        setPaytmMethod(new PaymentMethod(PAYTM_NAME, "PayTM"));
        setYumCashMethod(new PaymentMethod(YUM_CASH_NAME, "YumCash"));
        setRazorpayMethod(new PaymentMethod(RAZORPAY_NAME, "RazorPay"));

        paymentMethods = new ArrayList<>();
        paymentMethods.add(getCashMethod());
        paymentMethods.add(getPaytmMethod());
        paymentMethods.add(getRazorpayMethod());
        paymentMethods.add(getYumCashMethod());

        // Needs yumCashMethod to be set, so it runs only after the four setters above.
        refreshYumCashBalance();

        //init the Dialog for YumCash and set the listener.
        addMoneyDialog = new DialogAddMoney(this, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onAddMoneyResponse(response);
            }
        });

        if (paymentMethodContainer == null) {
            MyApplication.logMessage("PaymentFragment::initAllPaymentMethods() container layout is null, can't add payment method views");
        } else {
            paymentMethodContainer.removeAllViews();
            for (int i = 0; i < paymentMethods.size(); i++) {
                PaymentMethodView view = paymentMethods.get(i).createView(context);
                // Copy of the loop index captured by the listener, so each view selects its own
                // position.
                final int methodIndex = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(methodIndex);
                    }
                });
                paymentMethodContainer.addView(view);
            }
        }
    }

    /**
     * Starts a PayTM transaction from the details bundle built in onPlaceOrderResponse.
     * PROMO_CAMP_ID is sent only when Cart.paytmPromo equals "true", ignoring case. Every SDK
     * outcome, success or failure, sends an UpdatePaymentStatusRequest with the same details. Only
     * the status and reason differ.
     */
    private void proceedToPaytm(final Bundle details) {
        MyApplication.logMessage("PaymentActivity::proceedToPaymentViaPaytm() orderDetails = " + details);

        // Hands the order to the PayTM SDK. Absent keys in the details bundle become empty
        // strings.
        paytmService = com.paytm.pgsdk.PaytmPGService.getProductionService();
        com.paytm.pgsdk.PaytmMerchant paytmPgConfig = new com.paytm.pgsdk.PaytmMerchant("https://www.shop.example/paytm/generateChecksum.php", "https://www.shop.example/paytm/verifyChecksum.php");

        Map<String, String> paramMap = new HashMap<>();

        //these are mandatory parameters
        paramMap.put("REQUEST_TYPE", "DEFAULT");

        // Keys missing from the details bundle are sent as empty strings rather than omitted.
        paramMap.put("ORDER_ID", details.containsKey("order_id") ? details.getString("order_id") : "");
        paramMap.put("MID", paytmMerchantId);
        paramMap.put("CUST_ID", details.containsKey("user_id") ? details.getString("user_id") : "");
        paramMap.put("CHANNEL_ID", paytmChannelId);
        paramMap.put("INDUSTRY_TYPE_ID", paytmIndustryType);
        paramMap.put("WEBSITE", paytmWebsite);
        paramMap.put("TXN_AMOUNT", details.containsKey("TXNAMOUNT") ? details.getString("TXNAMOUNT") : "");
        paramMap.put("EMAIL", details.containsKey("user_email") ? details.getString("user_email") : "");
        paramMap.put("MOBILE_NO", details.containsKey("user_phone") ? details.getString("user_phone") : "");

        // The promo campaign ID is added only when the cart's PayTM promo flag is "true", ignoring
        // case. It may be empty if onPlaceOrderResponse stored no coupon.
        if (Cart.paytmPromo.equalsIgnoreCase("true")) {
            paramMap.put("PROMO_CAMP_ID", details.containsKey("paytm_coupoun") ? details.getString("paytm_coupoun") : "");
        }

        paramMap.put("THEME", paytmTheme);
        MyApplication.logMessage("CheckoutActivity:final bundle is" + paramMap);
        com.paytm.pgsdk.PaytmOrder order = new com.paytm.pgsdk.PaytmOrder(paramMap);
        paytmService.initialize(order, paytmPgConfig, null);

        // Each SDK outcome reports to the server through UpdatePaymentStatusRequest with the
        // partial-payment flag computed at callback time.
        paytmService.startPaymentTransaction(PaymentActivity.this, false, false, new com.paytm.pgsdk.PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                // Copies the order details into the SDK's result bundle; the status request itself
                // is sent the original details bundle.
                inResponse.putAll(details);
                MyApplication.logMessage("onTransactionSuccess :" + String.valueOf(details));
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_SUCCESS", "", details).execute();
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {

                MyApplication.logMessage("clientAuthenticationFailed :" + inErrorMessage);
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "Client Authentication failed", details).execute();
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {

                MyApplication.logMessage("someUIErrorOccurred :" + inErrorMessage);
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "UI Error", details).execute();
            }

            @Override
            public void networkNotAvailable() {
                MyApplication.logMessage("networkNotAvailable");
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "Network Unavailable", details).execute();

            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                MyApplication.logMessage("onErrorLoadingWebPage arg0  :" + iniErrorCode);
                MyApplication.logMessage("onErrorLoadingWebPage arg1  :" + inErrorMessage);
                MyApplication.logMessage("onErrorLoadingWebPage arg2  :" + inFailingUrl);
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "Error loading webpage", details).execute();
            }

            @Override
            public void onBackPressedCancelTransaction() {

                MyApplication.logWithLevel("in back button press", 1);
                MyApplication.logMessage("onTransactionFailure :" + String.valueOf(details));
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "Transaction Failure", details).execute();

            }

            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                inResponse.putAll(details);
                MyApplication.logMessage("onTransactionFailure :" + String.valueOf(details));
                new UpdatePaymentStatusRequest(PaymentActivity.this, "PAYTM", isPartialPaymentNeeded(), "TXN_FAILURE", "Transaction Failure", details).execute();

            }
        });
        // Set after the SDK call returns, so onStart does not send the user to login while the
        // PayTM flow is in progress.
        paytmPending = true;
    }

    /**
     * Passes a reference of the given String ArrayList to {@link #enabledMethods}.
     *
     * @param paymentMethods A String ArrayList containing the enabled payment methods.
     */
    private void setEnabledMethods(ArrayList<String> paymentMethods) {
        // restrictPaymentMethods stores its argument here, so the last restriction applied is what
        // getEnabledPaymentMethods returns and what postOrder restores.
        this.enabledMethods = paymentMethods;
    }

    /**
     * Handles the server reply to the order and chooses the payment path by method name. PayTM and
     * RazorPay go to their checkouts only when the cart total is positive. YumCash finishes at
     * once unless the server asks for a redirect, in which case RazorPay collects the rest. Any
     * other case finishes at once. A null response or success=false ends in postOrder with an
     * error.
     */
    private void onPlaceOrderResponse(JSONObject response) {
        MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() response = " + response);

        if (response == null) {
            postOrder(false, "Uh-oh, something went wrong!\nPlease try again in a while.", "");
        } else {
            if (response.optBoolean(JSON_KEY_SUCCESS, false)) {
                JSONObject data = response.optJSONObject(JSON_KEY_DATA);

                //The order was successfully placed. Now to handle payment.
                try {
                    // Stored in the field so the RazorPay callbacks and purchase analytics can use
                    // it after this method returns.
                    orderId = data.optString(JSON_KEY_ORDER_ID);
                    if (data.optBoolean(JSON_KEY_IS_REFERRAL_PRESENT, false)) {
                        // truncateNullString runs on the raw value; the referral flag is set only
                        // when the result is non-empty.
                        String rawReferralJSONString = UserSession.truncateNullString(data.optString(JSON_KEY_REFERRAL_OBJECT, null));

                        if (rawReferralJSONString != null && rawReferralJSONString.length() > 0) {
                            setReferralData(true, rawReferralJSONString);
                        } else {
                            setReferralData(false, null);
                        }
                    } else {
                        setReferralData(false, null);
                    }

                    // getSelectedPaymentMethod returns null for a partial payment with no
                    // remainder radio checked; the fallback then uses the list selection, which is
                    // YumCash.
                    PaymentMethod method = getSelectedPaymentMethod();
                    if (method == null) {
                        method = getSelectedMethod();
                    }

                    String paymentMethodName = method.getName();
                    // A PayTM order with a total of zero or less skips the SDK and falls through
                    // to the final branch as a completed order.
                    if (paymentMethodName.equals(PAYTM_NAME) && Cart.getTotalAmount() > 0) {
                        Bundle transactionReq = new Bundle();
                        // Pattern "#" drops decimals with the format's default rounding, so a
                        // remainder of 250.4 is sent as "250".
                        DecimalFormat wholeAmountFormat = new DecimalFormat("#");
                        transactionReq.putString(JSON_KEY_ORDER_ID, data.has(JSON_KEY_ORDER_ID) ? data.getString(JSON_KEY_ORDER_ID) : "");
                        if (isPartialPaymentNeeded()) {
                            transactionReq.putString("TXNAMOUNT", wholeAmountFormat.format(getPartialPaymentAmount()));

                        } else {
                            transactionReq.putString("TXNAMOUNT", wholeAmountFormat.format(Cart.getTotalAmount()));

                        }

                        transactionReq.putString("user_id", prefs.getString("user_id", ""));
                        transactionReq.putString("user_email", UserSession.getUserEmail());
                        transactionReq.putString("user_phone", UserSession.getUserPhone());
                        // Defaults to "0" when the response has no transaction ID; PayTM is still
                        // started in that case.
                        String yumTransactionId = data.optString("yum_txn_id", "0");
                        MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() yumTransactionId = " + yumTransactionId);
                        transactionReq.putString("YUMTXNID", yumTransactionId);
                        // The coupon goes into the bundle only when the PayTM promo flag is set
                        // and a non-empty code exists.
                        if (Cart.paytmPromo.equalsIgnoreCase("true") && Cart.couponCode != null && !Cart.couponCode.isEmpty()) {
                            transactionReq.putString("paytm_coupoun", Cart.couponCode);
                        }
                        proceedToPaytm(transactionReq);
                    } else if (paymentMethodName.equals(RAZORPAY_NAME) && Cart.getTotalAmount() > 0)

                    {

                        //retrieving the attributes for constructing the request for processing the RazorPay transaction
                        String yumTransactionId = data.getString(JSON_KEY_YUM_TXN_ID);
                        boolean isRedirectNeeded = data.optBoolean(JSON_KEY_IS_REDIRECT_NEEDED, false);
                        String amount = data.getString(JSON_KEY_AMOUNT_TO_PAY);

                        // getString above already throws when a key is absent; these throws cover
                        // empty values. A plain Exception has no message, so the catch shows the
                        // generic text.
                        if (CommonUtilities.isNullOrEmpty(yumTransactionId)) throw new Exception();
                        if (CommonUtilities.isNullOrEmpty(amount)) throw new Exception();

                        float amountToPay = Float.parseFloat(amount);
                        MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() amount to pay = " + amountToPay);
                        // A non-positive amount is logged to Crashlytics, and checkout still
                        // opens.
                        if (amountToPay <= 0) {
                            Crashlytics.log("RazorPay payment initiated with amount " + amountToPay);
                        }

                        MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() YumCash transaction details valid, opening page");

                        openRazorPayCheckout(yumTransactionId, amount, orderId);
                    } else if (paymentMethodName.equals(YUM_CASH_NAME)) {
                        boolean isRedirectNeeded = data.optBoolean(JSON_KEY_IS_REDIRECT_NEEDED, false);

                        // With no redirect needed, the server has covered the order from YumCash,
                        // so the order completes with status "200" and no payment step.
                        if (!isRedirectNeeded) {
                            // No payment transaction is needed
                            postOrder(true, null, "200");
                        } else {
                            //retrieving the attributes for constructing the request for processing the RazorPay transaction
                            String yumTransactionId = data.getString(JSON_KEY_YUM_TXN_ID);
                            String amount = data.getString(JSON_KEY_AMOUNT_TO_PAY);

                            if (CommonUtilities.isNullOrEmpty(yumTransactionId)) throw new Exception();
                            if (CommonUtilities.isNullOrEmpty(amount)) throw new Exception();

                            float amountToPay = Float.parseFloat(amount);
                            MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() amount to pay = " + amountToPay);
                            if (amountToPay <= 0) {
                                Crashlytics.log("RazorPay (add-money-and-order) payment initiated with amount " + amountToPay);
                            }

                            MyApplication.logMessage("PaymentActivity::onPlaceOrderResponse() YumCash transaction details valid, opening page");

                            openRazorPayCheckout(yumTransactionId, amount, orderId);
                        }
                    } else {
                        // Cash on delivery, and PayTM or RazorPay with a zero total, finish here
                        // without any payment UI.
                        postOrder(true, null, "200");
                    }
                } catch (Exception e) {
                    // The exception's own message, for example from a missing JSON key, is shown
                    // to the user when it has one.
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Uh-oh, something went wrong!\nPlease try again in a while.";
                    }
                    postOrder(false, message, "");
                }
            } else {
                String message = "Uh-oh, something went wrong!\nPlease try again in a while.";
                String statusCode = "500";
                // token_valid defaults to true, so only an explicit false switches to status "504"
                // and the login path.
                if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                    statusCode = "504";
                    message = response.optString(JSON_KEY_MESSAGE, "Please login again to continue");
                } else {
                    message = response.optString(JSON_KEY_MESSAGE, message);
                }
                postOrder(false, message, statusCode);
            }
        }
    }

    /**
     * Result of the server check after a RazorPay add-money-and-order payment. Only server success
     * combined with a successful payment completes the order. Server success with a failed payment
     * shows the server's data message when present. Server failure follows the usual token check.
     */
    private void onRazorPayVerified(JSONObject response, boolean isPaymentSuccessful) {
        MyApplication.logMessage("PaymentActivity::onPayWithYRazorPaySuccess() isPaymentSuccessful = " + isPaymentSuccessful + " | response = " + response);
        if (response != null) {
            if (response.optBoolean(JSON_KEY_SUCCESS, false)) {
                if (isPaymentSuccessful) {
                    postOrder(true, "YumCash Payment successful :)", "200");
                } else {
                    JSONObject data = response.optJSONObject(JSON_KEY_DATA);
                    String message;
                    if (data != null) {
                        message = data.optString(JSON_KEY_MESSAGE,
                                "Something went wrong and we couldn't complete the payment. Please try again in a while.");
                    } else {
                        message = "Something went wrong and we couldn't complete the payment. Please try again in a while.";
                    }
                    postOrder(false, message, "500");
                }
            } else {
                String message = "Uh-oh, something went wrong!\nPlease try again in a while.";
                String statusCode = "500";
                if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                    statusCode = "504";
                    message = response.optString(JSON_KEY_MESSAGE, "Please login again to continue");
                } else {
                    message = response.optString(JSON_KEY_MESSAGE, message);
                }
                postOrder(false, message, statusCode);
            }
        } else {
            postOrder(false, "Uh-oh, something went wrong!\nPlease try again in a while.", "500");
        }
    }

    /**
     * Both values are forwarded to the thank-you screen by postOrder; they are reset on every
     * successful place-order response.
     */
    private void setReferralData(boolean isPresent, String referralJSONString) {
        MyApplication.logMessage("PaymentActivity::setReferralData( " + isPresent + ", " + referralJSONString + " )");
        this.isReferralPresent = isPresent;
        this.referralJson = referralJSONString;
    }

    /**
     * Starts the asynchronous fetch and shows the loader; onPaymentMethodsResponse hides the
     * loader and builds the method views.
     */
    private void initPaymentMethodsRequest() {
        paymentMethodsRequest = new RequestGetPaymentMethods(new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onPaymentMethodsResponse(response);
            }
        });
        paymentMethodsRequest.execute();
        showLoader();
    }

    /**
     * A balance of zero or below, including the -1 set when the balance response fails, gets the
     * add-money action and an empty display text. A positive balance removes the action.
     */
    private void updateYumCashBalanceText() {
        if (yumCashMethod != null) {
            if (yumCashMethod.getBalance() <= 0) {
                yumCashMethod.setAction(ACTION_ADD_MONEY, new Runnable() {
                    @Override
                    public void run() {
                        addMoney(null);
                    }
                });
                yumCashMethod.refreshView();
                yumCashMethod.setDisplayText("");
            } else {
                yumCashMethod.setAction(null, null);
                yumCashMethod.refreshView();
            }

            MyApplication.logMessage("PaymentActivity::updatePaymentMethodYumCashBalanceText() hasAction = " + yumCashMethod.isActionSet());
        }
    }

    /**
     * Enables all possible payment options using the default methods.
     */
    private void enableAllPaymentOptions() {
        MyApplication.logMessage("PaymentFragment::enableAllPaymentOptions()");
        // Restricting to the default list also stores it as the active list and re-runs
        // auto-selection.
        activity.restrictPaymentMethods(activity.getDefaultEnabledMethods());
    }

    /**
     * Disables all payment options.
     */
    private void disableAllPaymentOptions() {
        MyApplication.logMessage("PaymentFragment::disableAllPaymentOptions()");
        // Calls on activity are calls on this same instance, which onCreate assigns.
        activity.disableCashOption();
        activity.disablePaytmOption();
        activity.disableYumCashOption();
        activity.disableRazorpayOption();
    }

    private PaymentMethod getCashMethod() {
        return codMethod;
    }

    /**
     * Returns the PayTM payment method.
     *
     * @return the PayTM method.
     */
    private PaymentMethod getPaytmMethod() {
        return paytmMethod;
    }

    /**
     * Returns the YumCash payment method.
     *
     * @return the YumCash method.
     */
    private PaymentMethod getYumCashMethod() {
        return yumCashMethod;
    }

    /**
     * Re-selects a payment method:<br/>
     * - If the last selected method is available, it would be selected.<br/>
     * - If not, then the first currently enabled method will be selected.
     */
    private void autoSelectEnabledPaymentMethod() {
        MyApplication.logMessage("PaymentActivity::autoSelectEnabledPaymentMethod()");

        try {
            // Out-of-range indices throw here and are logged by the catch, leaving the selection
            // unchanged.
            PaymentMethod selectedMethod = paymentMethods.get(getSelectedMethodIndex());
            if (selectedMethod != null && selectedMethod.isAvailable()) {
                switch (getSelectedMethodIndex()) {
                    case 0:
                        selectCashMethod();
                        break;
                    case 1:
                        selectPaytmMethod();
                        break;
                    case 2:
                        // Index 2 is RazorPay, which has no helper of its own.
                        selectItem(2);
                        break;
                    case 3:
                        selectYumCashMethod();
                        break;
                }
            } else {
                // Falls back to the first name in the active list. Names other than COD, PAYTM and
                // YUMCASH select nothing, and an empty list throws into the catch.
                String method = getEnabledPaymentMethods().get(0);
                //Since the last selected method is not available, lets try the first of the available ones.
                switch (method) {
                    case COD_NAME:
                        selectCashMethod();
                        break;
                    case PAYTM_NAME:
                        selectPaytmMethod();
                        break;
                    case YUM_CASH_NAME:
                        selectYumCashMethod();
                        break;
                }
            }
        } catch (Exception e) {
            MyApplication.logMessage("PaymentActivity::autoSelectEnabledPaymentMethod() trouble auto-selecting payment method.");
            e.printStackTrace();
        }
    }

    private void enablePaytmOption() {
        MyApplication.logMessage("PaymentActivity::enablePaytmOption()");
        if (getPaytmMethod() != null) {
            getPaytmMethod().setEnabled(true);
            getPaytmMethod().setVisible(true);
        }
    }

    private void disableCashOption() {
        MyApplication.logMessage("PaymentActivity::disableCashOption()");
        if (getCashMethod() != null) {
            getCashMethod().setEnabled(false);
        }
    }

    private void enableCashOption() {
        MyApplication.logMessage("PaymentActivity::enableCashOption()");
        if (getCashMethod() != null) {
            getCashMethod().setEnabled(true);
            getCashMethod().setVisible(true);
        }
    }

    /**
     * Disables the YumCash payment option, if possible.
     */
    private void disableYumCashOption() {
        MyApplication.logMessage("PaymentActivity::disableYumCashOption()");
        if (getYumCashMethod() != null) {
            getYumCashMethod().setEnabled(false);
        }
    }

    /**
     * Enables the YumCash payment option, if possible.
     */
    private void enableYumCashOption() {
        MyApplication.logMessage("PaymentActivity::enableYumCashOption()");
        if (getYumCashMethod() != null) {
            getYumCashMethod().setEnabled(true);
            getYumCashMethod().setVisible(true);
        }
    }

    /**
     * Enables the RazorPay payment option, if possible.
     */
    private void enableRazorpayOption() {
        MyApplication.logMessage("PaymentActivity::enableYumCashOption()");
        if (getRazorpayMethod() != null) {
            getRazorpayMethod().setEnabled(true);
            getRazorpayMethod().setVisible(true);
        }
    }

    /**
     * Returns a reference to the ArrayList of Strings representing the default list of payment methods, initialising it if needed.
     *
     * @return the default ArrayList of Strings, representing the list of default payment methods enabled for the order
     */
    private ArrayList<String> getDefaultEnabledMethods() {
        initDefaultPaymentMethods();
        return enabledPaymentMethods;
    }

    /**
     * Returns a reference to the ArrayList of Strings representing the fallback list of payment methods.
     *
     * @return the fallback ArrayList of Strings, representing the minimal list of payment methods available for the order.
     */
    private ArrayList<String> getFallbackMethods() {
        return fallbackMethods;
    }

    /**
     * Returns the 0-based index of the currently selected payment method in the list of payment methods.
     *
     * @return An int denoting the associated payment method.
     */
    private int getSelectedMethodIndex() {
        return selectedMethodIndex;
    }

    private PaymentMethod getSelectedMethod() {
        PaymentMethod paymentMethod;
        try {
            // A null list or out-of-range index falls back to the cash method, so callers receive
            // null only if the list holds null.
            paymentMethod = paymentMethods.get(selectedMethodIndex);
        } catch (Exception e) {
            paymentMethod = getCashMethod();
        }
        return paymentMethod;
    }

    private void showAddMoneyDialog() {
        // A new dialog is built on each call, so it reads the current static hint set by
        // onYumCashResponse.
        addMoneyDialog = new DialogAddMoney(this, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onAddMoneyResponse(response);
            }
        });
        addMoneyDialog.show();
    }

    /**
     * Creates any missing payment methods (disabled and hidden), restricts them to the enabled payment methods and
     * rebuilds the payment method views.
     */
    private void refreshPaymentMethodViews() {
        // Missing methods become disabled, hidden placeholders, so the later non-null assumptions
        // (isRemainderMethodAvailable, the YumCash calls) hold even when the server omits a
        // method.
        if (codMethod == null) {
            PaymentMethod cashMethod;
            cashMethod = new PaymentMethod(COD_NAME, "Cash on Delivery");
            cashMethod.setEnabled(false);
            cashMethod.setVisible(false);
            setCodMethod(cashMethod);
        }

        if (paytmMethod == null) {
            PaymentMethod paytmMethod;
            paytmMethod = new PaymentMethod(PAYTM_NAME, "PayTM");
            paytmMethod.setEnabled(false);
            paytmMethod.setVisible(false);
            setPaytmMethod(paytmMethod);
        }

        if (yumCashMethod == null) {
            PaymentMethod yumCashMethod;
            yumCashMethod = new PaymentMethod(YUM_CASH_NAME, "YumCash");
            yumCashMethod.setEnabled(false);
            yumCashMethod.setVisible(false);
            setYumCashMethod(yumCashMethod);
        }

        if (razorpayMethod == null) {
            PaymentMethod razorpayMethod;
            razorpayMethod = new PaymentMethod(RAZORPAY_NAME, "RazorPay");
            razorpayMethod.setEnabled(false);
            razorpayMethod.setVisible(false);
            setRazorpayMethod(razorpayMethod);
        }

        // Rebuilt in the fixed index order that selectItem and autoSelectEnabledPaymentMethod
        // depend on.
        paymentMethods = new ArrayList<>();
        paymentMethods.add(getCashMethod());
        paymentMethods.add(getPaytmMethod());
        paymentMethods.add(getRazorpayMethod());
        paymentMethods.add(getYumCashMethod());

        // Applies the active list, or the defaults when it is null; restrictPaymentMethods then
        // stores the list as active and auto-selects.
        ArrayList<String> allowedMethods = activity.getEnabledPaymentMethods();
        if (allowedMethods != null) {
            activity.restrictPaymentMethods(activity.getEnabledPaymentMethods());
        } else {
            activity.restrictPaymentMethods(activity.getDefaultEnabledMethods());
        }

        refreshYumCashBalance();

        //init the Dialog for YumCash and set the listener.
        addMoneyDialog = new DialogAddMoney(this, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onAddMoneyResponse(response);
            }
        });

        // Views are rebuilt after the restriction so each view is created from the method's
        // current enabled and visible state.
        if (paymentMethodContainer == null) {
            MyApplication.logMessage("PaymentFragment::initAllPaymentMethods() container layout is null, can't add payment method views");
        } else {
            paymentMethodContainer.removeAllViews();
            for (int i = 0; i < paymentMethods.size(); i++) {
                PaymentMethodView view = paymentMethods.get(i).createView(activity);
                final int methodIndex = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(methodIndex);
                    }
                });
                paymentMethodContainer.addView(view);
            }
            MyApplication.logMessage("PaymentFragment::refreshPaymentMethodViews() selected payment method index = " + getSelectedMethodIndex());
            //auto-select an enabled payment method
            activity.autoSelectEnabledPaymentMethod();
            // Runs after auto-selection, so the YumCash view is reset even when YumCash was just
            // selected.
            yumCashMethod.setReady(false);
            yumCashMethod.reset();
        }
    }

    /**
     * Initialises and displays the PaymentMethods in their fallback versions. <br /> Used by {@link
     * #onPaymentMethodsResponse(JSONObject)} when the payment methods could not be loaded from the server.
     */
    private void initPaymentMethodsFallback() {
        // Creates fresh methods, stores the cash-only list as the default, then rebuilds. The
        // rebuild applies the active list, and that list falls back to the default only when it is
        // null or empty.
        initAllPaymentMethods(activity, paymentMethodContainer);
        activity.setEnabledPaymentMethods(activity.getFallbackMethods());
        refreshPaymentMethodViews();
    }

    private void showLoader() {
        if (paymentLoader != null) {
            paymentLoader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks if partial payment option is available.
     *
     * @return true if yumCash is selected and its balance is non-zero, but less than cart amount.
     */
    private boolean isPartialPaymentNeeded() {
        // Example: YumCash selected, balance 150, total 400 gives true. A balance of 400 or more
        // gives false, so YumCash pays alone, and a balance of 0 or the failure value -1 also
        // gives false.
        boolean isPartialPaymentNeeded = false;
        PaymentMethod selectedMethod = getSelectedMethod();
        if (selectedMethod != null && selectedMethod.getName().equals(YUM_CASH_NAME) && selectedMethod.isBalanceSet()) {
            if (selectedMethod.getBalance() > 0 && selectedMethod.getBalance() < Cart.getTotalAmount()) {
                isPartialPaymentNeeded = true;
            }
        }
        MyApplication.logMessage("PaymentFragment::isPartialPaymentNeeded() returning " + isPartialPaymentNeeded);

        return isPartialPaymentNeeded;
    }

    private float getPartialPaymentAmount() {
        // Example: total 400 and balance 150 gives 250. Callers use it only when
        // isPartialPaymentNeeded holds, so the result is positive there.
        return (float) Cart.getTotalAmount() - getYumCashMethod().getBalance();
    }

    private void hideLoader() {
        if (paymentLoader != null) {
            paymentLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Only clears the flag on the method at the old index; an out-of-range index is logged and
     * ignored.
     */
    private void deselectPreviousPaymentMethod() {
        MyApplication.logMessage("PaymentFragment::deselectPreviousPaymentMethod() selectedPaymentMethodIndex = " + selectedMethodIndex);
        if (paymentMethods != null) {
            if (selectedMethodIndex >= 0 && selectedMethodIndex < paymentMethods.size()) {
                paymentMethods.get(selectedMethodIndex).setSelected(false);
            } else {
                MyApplication.logMessage("PaymentFragment::deselectPreviousPaymentMethod() index out of bounds");
            }
        } else {
            MyApplication.logMessage("PaymentFragment::deselectPreviousPaymentMethod() paymentMethods is null");
        }
    }

    /**
     * Shows or hides the partial section to match the current selection and balance, then disables
     * the remainder options and the add-money button while isRequestRunning is true.
     */
    private void updatePaymentControls() {
        if (isPartialPaymentNeeded()) {
            showPartialPaymentLayout();
        } else {
            hidePartialPaymentLayout();
        }

        partialMethodGroup.getChildAt(0).setEnabled(!isRequestRunning);
        partialMethodGroup.getChildAt(1).setEnabled(!isRequestRunning);
        partialMethodGroup.getChildAt(2).setEnabled(!isRequestRunning);
        partialAddMoneyButton.setEnabled(!isRequestRunning);
    }

    private void showPartialPaymentLayout() {
        MyApplication.logMessage("PaymentFragment::showPartialPaymentLayout()");
        // Animates only when the layout is not already visible, so repeated refreshes do not
        // replay the reveal.
        if (partialLayout != null && partialLayout.getVisibility() != View.VISIBLE) {
            MaterialAnimator.circularReveal(partialLayout, partialLayout.getWidth() / 2, 0);
        }
        // The promo row appears only when the YumCash method carries a non-empty short promo
        // message.
        if (CommonUtilities.isNullOrEmpty(getYumCashMethod().getPromoMessage())) {
            partialPromoParent.setVisibility(View.GONE);
        } else {
            promoText.setText(getYumCashMethod().getPromoMessage());
            partialPromoParent.setVisibility(View.VISIBLE);
        }

        //Setup the partial message here depending on the number of payment methods available
        partialMessageText.setText(buildPartialMessage());
        updatePartialMethodVisibility();
        // Group and separator are hidden together when no method can take the remainder; the
        // message then uses the no-methods string.
        int visibility = isRemainderMethodAvailable() ? View.VISIBLE : View.GONE;
        partialMethodGroup.setVisibility(visibility);
        partialSeparator.setVisibility(visibility);
    }

    private CharSequence buildPartialMessage() {
        CharSequence message;
        if (isRemainderMethodAvailable()) {
            String paymentAmount = CommonUtilities.formatCurrency(getPartialPaymentAmount());
            // The formatted remainder is inserted into the string resource, and its first
            // occurrence in the resulting text is coloured with the signature colour.
            SpannableString template = new SpannableString(getString(R.string.payment_partial_message, paymentAmount));

            int start = TextUtils.indexOf(template, paymentAmount);
            int end = start + paymentAmount.length();
            template.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.signature_colour)), start, end, 0);
            message = TextUtils.concat(template);
        } else {
            message = getString(R.string.payment_partial_message_no_methods);
        }
        return message;
    }

    private void hidePartialPaymentLayout() {
        MyApplication.logMessage("PaymentFragment::hidePartialPaymentLayout()");
        if (partialLayout != null && partialLayout.getVisibility() == View.VISIBLE) {
            MaterialAnimator.circularHide(partialLayout, partialLayout.getWidth() / 2, 0);
        }
    }

    /**
     * Removes any coupon currently applied to the order, resets the total cost text and re-enables the default payment options.
     */
    private void removeCoupon() {
        // Clears the applied coupon, shows the uncouponed total and re-enables the default payment
        // options.
        Cart.applyCartResponse(null);
        // The code stayed in the cart, so the review applied it again after "Coupon removed".
        Cart.couponCode = "";

        // Changing default costing layout after coupon removal
        totalCostText.setText(CommonUtilities.formatRupees(Math.round(Cart.getTotalAmount())));

        enableAllPaymentOptions();

        DrawerActivity.showToast("Coupon removed", -3);
    }

    /**
     * Resets the coupon costing views in UI
     */
    private void resetCouponViews() {
        MyApplication.logMessage("PaymentFragment::resetCouponViews()");
        // Shows the current cart total, rounded, in the total-cost view.
        totalCostText.setText(CommonUtilities.formatRupees(Math.round(Cart.getTotalAmount())));
    }

    private void refreshYumCashBalance() {
        // The view is cleared and the text updated right away from the current balance; the
        // asynchronous response calls onYumCashResponse, which updates the balance and text again.
        getYumCashMethod().clearView();
        yumCashRequest = new RequestGetYumCashBalance("payment", new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onYumCashResponse(response);
            }
        });
        yumCashRequest.execute();

        updateYumCashBalanceText();
    }

    /**
     * Partial-payment controls apply only to YumCash, so any other selection hides them.
     */
    private void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        MyApplication.logMessage("PaymentFragment::onPaymentMethodSelected() selected method = " + paymentMethod);
        if (paymentMethod == getYumCashMethod()) {
            updatePaymentControls();
        } else {
            hidePartialPaymentLayout();
        }
    }

    /**
     * Opens the RazorPay Checkout for the add money and order flow.
     *
     * @param yumTransactionIdForCheckout the YumCash transaction ID received with the placed order
     * @param yumAmountForCheckout        the amount to be paid
     * @param orderId                     the ID of the placed order
     */
    private void openRazorPayCheckout(String yumTransactionIdForCheckout, String yumAmountForCheckout, String orderId) {
        // Opens RazorPay for the amount the order still needs. Transaction ID, amount and order ID
        // are stored first so onPaymentSuccess and onPaymentError can build the verification
        // request. If opening fails, the order attempt ends with an error toast, since status
        // "200" does not trigger the login path.
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.ic_launcher);

        // Set before opening, so whichever callback fires follows the add-money-and-order branch.
        setRazorPayTransactionType(RAZORPAY_TYPE_ADD_MONEY_AND_ORDER);
        try {
            razorPayTxnId = yumTransactionIdForCheckout;
            paymentAmount = yumAmountForCheckout;
            this.orderId = orderId;
            JSONObject options = buildRazorPayOptions(yumTransactionIdForCheckout, yumAmountForCheckout, orderId);
            checkout.open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
            postOrder(false, "Something went wrong and we couldn't complete the payment. Please try again in a while.", "200");
        }
        // Progress is shown even when opening failed and postOrder has already hidden it.
        YumistCart.showProgress();
    }

    /**
     * Enables only the payment methods contained in the given ArrayList and disables all others, then re-selects
     * an enabled payment method.
     *
     * @param enabledPaymentMethods the list of payment methods as specified
     */
    private void restrictPaymentMethods(ArrayList<String> enabledPaymentMethods) {
        // Every method is disabled first, then each listed name is enabled and shown. A repeated
        // name simply enables the same method again; an unknown name is logged. A null list
        // returns without changing anything, including the active list.
        MyApplication.logMessage("PaymentActivity::restrictPaymentMethods(" + enabledPaymentMethods + ")");
        if (enabledPaymentMethods == null) {
            MyApplication.logMessage("PaymentActivity::restrictPaymentMethods() null input. Aborting.");
        } else {
            //Disable everything by default.
            disableCashOption();
            disablePaytmOption();
            disableYumCashOption();
            disableRazorpayOption();

            //Enable only those methods that are present in the list.
            for (String paymentMethod : enabledPaymentMethods) {
                switch (paymentMethod) {
                    case COD_NAME:
                        enableCashOption();
                        break;
                    case PAYTM_NAME:
                        enablePaytmOption();
                        break;
                    case YUM_CASH_NAME:
                        enableYumCashOption();
                        break;
                    case RAZORPAY_NAME:
                        enableRazorpayOption();
                        break;
                    default:
                        MyApplication.logMessage("PaymentActivity::restrictPaymentMethods(), unrecognised paymentMethod received : " + paymentMethod);

                        break;
                }
            }
            // The list becomes the active one before auto-selection, so the fallback choice reads
            // the list just applied.
            setEnabledMethods(enabledPaymentMethods);
            //Check to see if the previously selected payment method can be used for the current order..
            autoSelectEnabledPaymentMethod();
        }
    }

    /**
     * Handles the server response after money was added to YumCash through RazorPay.
     *
     * @param response          the response from the server.
     * @param isPaymentComplete true if online YumCash payment was successful, false otherwise.
     */
    private void onYumCashCredited(JSONObject response, boolean isPaymentComplete) {
        // Result of the server check after a RazorPay add-money payment. On success the server's
        // data message replaces the local one, and a completed payment also refreshes the balance.
        // An expired token opens the login screen. Progress is hidden on every path.
        MyApplication.logMessage("PaymentActivity::onPayWithYRazorPaySuccess() isPaymentSuccessful = " + isPaymentComplete + " | response = " + response);
        if (response != null) {
            if (response.optBoolean(JSON_KEY_SUCCESS, false)) {
                String message;

                if (isPaymentComplete) {
                    refreshYumCashBalance(); // update the balance with the newly received yumcash
                    message = "YumCash added successfully";
                } else {
                    message = "Something went wrong and we couldn't add YumCash for you. Please try again in a while.";
                }

                JSONObject data = response.optJSONObject(JSON_KEY_DATA);
                if (data != null) {
                    message = data.optString(JSON_KEY_MESSAGE, message);
                }

                DrawerActivity.showDownToast(message);
            } else {
                String message;
                if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                    message = response.optString(JSON_KEY_MESSAGE, "Please login again to continue");
                    showLoginBeforeActivity(this);
                } else {
                    message = response.optString(JSON_KEY_MESSAGE, "Uh-oh, something went wrong!\nPlease try again in a while.");
                }
                // Display whatever message has been set above
                DrawerActivity.showDownToast(message);
            }
        } else {
            DrawerActivity.showDownToast("Something went wrong and we couldn't add YumCash for you. Please try again in a while.");
        }
        YumistCart.hideProgressShowButton();
    }

    /**
     * Creates a JSONObject containing the data needed for making the RazorPay transaction
     *
     * @param yumTransactionId the transaction ID which is to be sent to the servers
     * @param amount           the amount for which this transaction is to be done
     * @param orderId          the ID of the placed order
     * @return Returns the RazorPay-ready JSONObject
     */
    @SneakyThrows
    private JSONObject buildRazorPayOptions(String yumTransactionId, String amount, String orderId) {
        JSONObject options = new JSONObject();
        try {
            // amount is in currency subunits. Hence, 29935 would mean INR 299.35
            options.put("amount", String.valueOf(Float.parseFloat(amount) * 100.0F));
            options.put("name", "FoodShop");
            options.put("currency", "INR");
            options.put("description", "Order #" + orderId);
            options.put("image", RAZORPAY_IMAGE_URL);
            JSONObject themeObject = new JSONObject();
            themeObject.put("color", RAZORPAY_THEME_COLOR);
            JSONObject prefillObject = new JSONObject();
            prefillObject.put("contact", UserSession.getUserPhone());
            prefillObject.put("email", UserSession.getUserEmail());
            JSONObject notesObject = new JSONObject();
            notesObject.put(JSON_KEY_ORDER_ID, orderId);
            notesObject.put(JSON_KEY_YUM_TXN_ID, yumTransactionId);
            notesObject.put("type", "addMoneyAndOrder");
            options.put("theme", themeObject);
            options.put("prefill", prefillObject);
            options.put("notes", notesObject);
        } catch (Exception e) {
            // Lombok's SneakyThrows lets this checked exception leave without a throws clause;
            // openRazorPayCheckout's catch turns it into a failed order.
            WrappedCheckedException wrapped = new WrappedCheckedException();
            wrapped.initCause(e);
            throw wrapped;
        }
        MyApplication.logMessage("PaymentActivity::getRazorPayOptionsJSON() returning = " + options);
        return options;
    }

    private void setCodMethod(PaymentMethod codMethod) {
        this.codMethod = codMethod;
    }

    /**
     * The positive button removes the coupon and then runs the given action, such as finish from
     * onBackPressed. The dialog is built only once and reused.
     */
    private void showConfirmBackDialog(final Runnable runnable) {
        if (confirmDialog == null) {
            confirmDialog = new YumistConfirmDialog(this, "Are you sure?", "Going back will clear your applied coupon. You may re-apply it later :)");
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeCoupon();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Passes a reference of the given String ArrayList to {@link #enabledPaymentMethods}.
     *
     * @param enabledPaymentMethods A String ArrayList containing the payment methods.
     */
    private void setEnabledPaymentMethods(ArrayList<String> enabledPaymentMethods) {
        MyApplication.logMessage("PaymentActivity::setEnabledPaymentMethodsDefault() input = " + enabledPaymentMethods);
        this.enabledPaymentMethods = enabledPaymentMethods;
    }

    /**
     * Builds the payment methods from the server list. Each entry replaces its matching field, and
     * names marked available become the new default list. An empty list, a null method or no
     * available method throws and switches to the cash-only fallback. A failure caused by an
     * expired login opens the login screen and still rebuilds with the current methods.
     */
    private void onPaymentMethodsResponse(JSONObject response) {
        MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse( " + response + " )");
        hideLoader();

        if (response.optBoolean(JSON_KEY_SUCCESS, false)) {
            try {
                JSONArray methodsArray = response.getJSONObject(JSON_KEY_DATA).getJSONArray(JSON_KEY_PAYMENT_METHODS);

                // An empty array is thrown into the catch so the cash-only fallback runs.
                if (methodsArray.length() <= 0) {
                    MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() Payment method array is empty. Enorcing fallback.");
                    throw new Exception("Empty payment method array received");
                }

                ArrayList<String> enabledPaymentMethodNames = new ArrayList<>();

                boolean atLeastOneEnabled = false;
                for (int i = 0; i < methodsArray.length(); i++) {
                    JSONObject methodObject = methodsArray.getJSONObject(i);
                    String methodName = methodObject.getString("name");
                    PaymentMethod paymentMethod = PaymentMethod.fromJSON(methodObject);

                    // A null result is thrown into the catch on purpose, so one bad entry sends
                    // the whole screen to the fallback.
                    if (paymentMethod == null) {
                        throw new NullPointerException("Null payment method initialised");
                    }

                    // The name is collected before the switch, so an unrecognised but available
                    // name still enters the list and is logged later by restrictPaymentMethods.
                    if (paymentMethod.isAvailable()) {// enable only those payment methods that are received as enabled from the server.
                        enabledPaymentMethodNames.add(methodName);
                        atLeastOneEnabled = true;
                    }

                    // Methods absent from the response keep their previous objects, or become
                    // placeholders in refreshPaymentMethodViews.
                    switch (methodName) {
                        case COD_NAME:
                            codMethod = paymentMethod;
                            break;
                        case PAYTM_NAME:
                            paytmMethod = paymentMethod;
                            break;
                        case YUM_CASH_NAME:
                            yumCashMethod = paymentMethod;
                            break;
                        case RAZORPAY_NAME:
                            razorpayMethod = paymentMethod;
                            break;
                        default:
                            MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() Unrecognised payment type found - " + methodName);
                            break;
                    }
                }

                //If none of the retrieved methods is enabled, fall back to the defaults.
                if (!atLeastOneEnabled) {
                    MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() None of the retrieved methods is enabled. Enforcing fallback.");
                    throw new Exception("None of the retrieved payment methods is enabled. Order not possible.");
                } else {
                    // Store the enabled payment methods as the default list
                    activity.setEnabledPaymentMethods(enabledPaymentMethodNames);
                }
            } catch (Exception e) {
                MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() Trouble init-ing payment methods from JSON");
                e.printStackTrace();

                initPaymentMethodsFallback();
                return;
            }
        } else {
            // An expired token is the one failed case that falls through to
            // refreshPaymentMethodViews instead of the fallback.
            if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                DrawerActivity.showToast("Hi! Your login has expired. Please login again.", -3);
                activity.showLoginBeforeActivity(activity);
            } else {
                MyApplication.logMessage("PaymentFragment::onPaymentMethodInitResponse() Request returned a 'false' success param");
                initPaymentMethodsFallback();
                return;
            }
        }

        refreshPaymentMethodViews();
    }

    private void setPaytmMethod(PaymentMethod paytmMethod) {
        this.paytmMethod = paytmMethod;
    }

    /**
     * Opens the RazorPay Checkout for the Add Money flow.
     *
     * @param yumTransactionId the YumCash transaction ID fetched from addMoneyTask
     * @param amountToPay      the amount to be added
     */
    private void openAddMoneyCheckout(String yumTransactionId, String amountToPay) {
        // Opens RazorPay to add money to YumCash, setting the transaction type first so the
        // callbacks send RequestPostAddYumCash. An amount that does not parse as a whole number,
        // for example "100.5", fails here and shows a toast without opening checkout.
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.ic_launcher);

        setRazorPayTransactionType(RAZORPAY_TYPE_ADD_MONEY);
        try {
            // Parsed before checkout opens, so a bad amount stops the flow inside the try.
            addMoneyAmount = Integer.parseInt(amountToPay);
            razorPayTxnId = yumTransactionId;
            JSONObject options = DialogAddMoney.buildPaymentOptions(yumTransactionId, amountToPay);
            checkout.open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
            DrawerActivity.showDownToast("Something went wrong and we couldn't add YumCash for you. Please try again in a while.");
        }
        YumistCart.showProgress();
    }

    /**
     * Method called when we get a response back in from the server when the user is trying to add money to his account..
     *
     * @param response the response in JSONObject form from the server
     */
    private void onAddMoneyResponse(JSONObject response) {
        // Reply to the add-money dialog's request. On success it opens RazorPay with the returned
        // transaction ID and amount. A missing data object or null response shows a toast, and an
        // expired token opens login.
        MyApplication.logMessage("PaymentFragment::onAddMoneyResponse(" + response + ")");
        if (response != null) {
            if (response.optBoolean(JSON_KEY_SUCCESS, false)) {
                MyApplication.logMessage("PaymentFragment::onAddMoneyResponse() Request returned a 'true' success param");

                JSONObject data = response.optJSONObject(JSON_KEY_DATA);
                if (data != null) {
                    String yumTransactionId = data.optString(JSON_KEY_YUM_TXN_ID);
                    // Missing keys give empty strings, which make openAddMoneyCheckout fail on
                    // parsing and show its error toast.
                    String amountToPay = data.optString("amount");

                    activity.openAddMoneyCheckout(yumTransactionId, amountToPay);
                } else {
                    MyApplication.logMessage("PaymentFragment::onAddMoneyResponse() Request returned a null 'data' object ");
                    DrawerActivity.showToast("Something went wrong and we couldn't add YumCash for you. Please try again in a while.", -3);
                }
            } else {
                if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                    DrawerActivity.showToast("Hi! Your login has expired. Please login again.", -3);
                    activity.showLoginBeforeActivity(activity);
                } else {
                    MyApplication.logMessage("PaymentFragment::onAddMoneyResponse() Request returned a 'false' success param");
                }
            }
        } else {
            MyApplication.logMessage("PaymentFragment::onAddMoneyResponse() response is null ");
            DrawerActivity.showToast("Something went wrong and we couldn't add YumCash for you. Please try again in a while.", -3);
        }
    }

    private void setYumCashMethod(PaymentMethod yumCashMethod) {
        this.yumCashMethod = yumCashMethod;
    }

    /**
     * Callback for the YumCash balance request.
     *
     * @param response The response from the server, passed by the caller request.
     */
    private void onYumCashResponse(JSONObject response) {
        // Sets the YumCash balance, promo text and dialog hint from the balance response, then
        // refreshes the partial section and balance text.
        MyApplication.logMessage("PaymentFragment::onYumCashResponse() response = " + response);
        JSONObject data;

        // -1 stays the balance unless a successful response carries "amount", so any failure
        // leaves a balance that isPartialPaymentNeeded rejects and that shows the add-money
        // action.
        float amount = -1;

        if (response != null) {
            boolean isSuccess = response.optBoolean(JSON_KEY_SUCCESS, false);
            MyApplication.logMessage("PaymentFragment::onYumCashResponse() success = " + isSuccess);

            if (isSuccess) {
                data = response.optJSONObject(JSON_KEY_DATA);

                if (data != null) {
                    // The full promo message feeds the add-money dialog hint, and the short one is
                    // shown in the partial section.
                    String promoMessage = data.optString("promo_message", ADD_MONEY_DIALOG_HINT_TEXT_DEFAULT);
                    String promoMessageShort = data.optString("promo_message_short");
                    if (yumCashMethod != null) {
                        if (data.has("promo_message_short")) {
                            yumCashMethod.setPromoMessage(promoMessageShort);
                        }
                    }

                    // Update the hint shown in the add money dialog.
                    DialogAddMoney.setHintMessage(promoMessage);

                    if (data.has("amount")) {
                        amount = (float) data.optDouble("amount", -1);
                    }
                }
            } else {
                boolean isTokenValid = response.optBoolean(JSON_KEY_TOKEN_VALID, true);
                MyApplication.logMessage("PaymentFragment::onYumCashResponse() isTokenValid = " + isTokenValid);

                if (!isTokenValid) {
                    activity.showLoginBeforeActivity(activity);
                }
            }
        } else {
            MyApplication.logMessage("PaymentFragment::onYumCashResponse() JSON in response is null");
        }

        // Dereferences the YumCash method, so it must exist before any balance response arrives.
        getYumCashMethod().setBalance(amount);

        partialMessageText.setText(buildPartialMessage());
        updatePaymentControls();
        updateYumCashBalanceText();
    }

    private void setRazorPayTransactionType(int razorPayTransactionType) {
        this.razorPayTransactionType = razorPayTransactionType;
    }

    /**
     * Selects the payment method at the given index in the list of payment methods.
     *
     * @param index the index of payment method to be selected
     */
    private void selectItem(int index) {
        // Out-of-range indices and a missing list are logged and ignored. A valid selection clears
        // the previous flag, sets the new one and updates the partial-payment controls.
        MyApplication.logMessage("PaymentFragment::selectPaymentMethod(" + index + ")");
        if (paymentMethods != null) {
            if (index >= 0 && index < paymentMethods.size()) {
                deselectPreviousPaymentMethod();
                paymentMethods.get(index).setSelected(true);

                selectedMethodIndex = index;
                // Index 3 is YumCash; the flag is stored in the same "prefs" file that onCreate
                // opens.
                if (index == 3) {
                    SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_USER_LEARNED_YUM_CASH, true);
                    editor.apply();
                }
                onPaymentMethodSelected(paymentMethods.get(index));
            } else {
                MyApplication.logMessage("PaymentFragment::selectPaymentMethod(" + index + ") index out of bounds");
            }
        } else {
            MyApplication.logMessage("PaymentFragment::selectPaymentMethod(" + index + ") paymentMethods is null");
        }
    }

    /**
     * Return a boolean regarding whether a promo campaign related to Paytm is applied on the amount.
     *
     * @return true if promo is applied for Paytm orders.
     */
    private static boolean isPaytmPromoApplied() {
        return paytmPromoApplied;
    }

    /**
     * Reads the "paymethods" string-array extra. If the extra is absent, addAll throws on the null
     * array and the empty list already created is returned, which getEnabledPaymentMethods treats
     * as "use the defaults".
     */
    private ArrayList<String> getAllowedPaymentMethodsFromIntent() {
        ArrayList<String> enabledPaymentMethods = null;
        try {
            String[] enabledPaymentMethodsArray = getIntent().getStringArrayExtra("paymethods");
            enabledPaymentMethods = new ArrayList<>();
            Collections.addAll(enabledPaymentMethods, enabledPaymentMethodsArray);
        } catch (Exception e) {
            MyApplication.logMessage("PaymentActivity::getAllowedPaymentMethodsFromIntent() failed to extract payment methods from Intent:");
            e.printStackTrace();
        }

        MyApplication.logMessage("PaymentActivity::getAllowedPaymentMethodsFromIntent()  payment methods from Intent: " + enabledPaymentMethods);
        return enabledPaymentMethods;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cart, then is blocked with couponMessage while a request runs,
        // and with a loaded cart asks for confirmation before removing the coupon and finishing.
        if (YumistCart.isCartShown()) {
            YumistCart.hideCart();
        } else {
            if (isRequestRunning) {
                DrawerActivity.showToast(couponMessage, -3);
            } else {
                MyApplication.logMessage("PaymentActivity::onBackPressed No request running");
                if (Cart.isCartLoaded()) {
                    showConfirmBackDialog(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    // showConfirmBackDialog always leaves confirmDialog set, so showing it here is
                    // valid on the first press too.
                    confirmDialog.show();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * A null or empty active list is replaced by the default list, and that replacement is stored.
     */
    private ArrayList<String> getEnabledPaymentMethods() {
        if (enabledMethods == null || enabledMethods.isEmpty()) {
            MyApplication.logMessage("PaymentActivity::getEnabledPaymentMethods() enabledPaymentMethods is null. Using default list");
            enabledMethods = getDefaultEnabledMethods();
        }
        MyApplication.logMessage("PaymentActivity::getEnabledPaymentMethods() result = " + enabledMethods);
        return enabledMethods;
    }

    public void setRazorpayMethod(PaymentMethod razorpayMethod) {
        this.razorpayMethod = razorpayMethod;
    }

    /**
     * Ends every order attempt that reaches it. It restores the active payment options, clears the
     * running and PayTM flags and re-enables the up button. Then "504" opens login, success opens
     * the thank-you screen, and anything else shows the message. Whatever the outcome, a valid
     * session is saved and the user reloaded.
     */
    public void postOrder(Boolean postSuccess, String message, String statusCode) {
        MyApplication.logMessage("PaymentActivity::postOrder(" + postSuccess + ", " + message + ", " + statusCode + ")");

        // Undoes the disableAllPaymentOptions call from pushOrder using the last restriction list.
        restrictPaymentMethods(getEnabledPaymentMethods());
        isRequestRunning = false;
        paytmPending = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updatePaymentControls();
        YumistCart.setClearCartButtonVisibility(!isRequestRunning);

        // "504" marks an expired login; the thank-you and error branches are skipped.
        if (statusCode != null && statusCode.equals("504")) {
            DrawerActivity.showToast(message, -3);
            showLoginBeforeActivity(this);
            YumistCart.hideProgressShowButton();
        } else {
            if (postSuccess) {
                Bundle intentExtras = new Bundle();

                MyApplication.defaultFlag = true;
                if (orderDetails != null) {
                    intentExtras.putString("order_details", orderDetails);
                }
                if (totalCostString != null) {
                    intentExtras.putString("total_cost", totalCostString);
                }
                intentExtras.putBoolean(JSON_KEY_IS_REFERRAL_PRESENT, isReferralPresent);
                intentExtras.putString(JSON_KEY_REFERRAL_OBJECT, referralJson);

                MyApplication.logMessage("PaymentActivity::postOrder() isReferralPresent = " + isReferralPresent);
                MyApplication.logMessage("PaymentActivity::postOrder() referralJSONString = " + referralJson);

                Intent intent = new Intent(this, ThankYouScreen.class);
                intent.putExtras(intentExtras);
                // The purchase is logged and recorded before the cart is cleared, because both
                // read the cart total.
                FacebookEventLogger.logPurchase(Cart.getTotalAmount(), getSelectedMethod().getName(), "order");
                PreferenceStore.saveString(this, "is_order_placed", "1");
                AnalyticsUtility.recordPurchase(orderId, Cart.getTotalAmount(), getSelectedMethod().getName());
                MyApplication.logMessage("PaymentActivity::postOrder() clearing cart");
                //Clearing promo code text
                Cart.couponCode = "";
                // The cart and coupon code are cleared before the thank-you screen starts, so
                // returning here shows an empty cart.
                Cart.clearCartOnly();
                startActivity(intent);
            } else {
                DrawerActivity.showToast(message, -3);
                YumistCart.hideProgressShowButton();
            }

            supportInvalidateOptionsMenu();
        }
        //Update the user's data
        if (UserSession.isValid()) {
            UserSession.saveToPreferences();
            UserSession.loadUser(new JsonCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        if (!response.optBoolean(JSON_KEY_TOKEN_VALID, true)) {
                            DrawerActivity.showToast("Your token has expired. Please login again to continue :)", -3);
                            hostActivity.showLoginBeforeActivity(null);
                        }
                        MyApplication.logMessage("Cart::setProceedButtonListener::onClick() updateUserInServer callback : " + response.toString());
                    } else {
                        MyApplication.logMessage("Cart::setProceedButtonListener::onClick() updateUserInServer callback : null response");
                    }
                }
            });
        }
    }

    /**
     * The View parameter lets a layout bind this as an onClick handler; updateYumCashBalanceText
     * calls it with null.
     */
    public void addMoney(View view) {
        showAddMoneyDialog();
    }

    public PaymentMethod getRazorpayMethod() {
        return razorpayMethod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the views, shows the current total, fills the PayTM merchant statics, then starts
        // loading the payment methods. The Intent's method list is stored as the active
        // restriction, which refreshPaymentMethodViews applies once the methods response is
        // handled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment_screen);
        hostActivity = this;
        app = (MyApplication) getApplication();

        paymentMethodContainer = (LinearLayout) findViewById(R.id.payment_ll_payment_method_container);
        partialLayout = (LinearLayout) findViewById(R.id.payment_ll_partial_layout);
        partialSeparator = (LinearLayout) findViewById(R.id.payment_ll_partial_separator);
        partialPromoParent = (LinearLayout) findViewById(R.id.payment_ll_partial_promo_parent);
        paymentLoader = (FrameLayout) findViewById(R.id.payment_fl_payment_method_loader);
        partialMethodGroup = (RadioGroup) findViewById(R.id.payment_rg_partial_method_container);
        partialAddMoneyButton = (Button) findViewById(R.id.payment_rb_partial_add_money);

        // activity is this same instance, used by the helpers that call through it.
        activity = this;
        prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        totalCostText = (CustomTextView) findViewById(R.id.total_cost_tv_val);
        promoText = (CustomTextView) findViewById(R.id.payment_ctv_partial_promo);
        partialMessageText = (TextView) findViewById(R.id.payment_btv_partial_message);
        totalCostWrapper = (LinearLayout) findViewById(R.id.total_cost_wrapper);

        totalCostText.setText(CommonUtilities.formatRupees(Math.round(Cart.getTotalAmount())));
        // Tapping the total opens the cart overlay and hides the total row.
        totalCostWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                YumistCart.showCart();
                totalCostWrapper.setVisibility(View.GONE);
            }
        });

        MyApplication.logMessage("PaymentActivity::onCreate()");
        overlayHelper = new OverlayHelper(this);

        // These statics feed MID, INDUSTRY_TYPE_ID and WEBSITE in proceedToPaytm.
        paytmMerchantId = "YOUR_PAYTM_MERCHANT_ID";
        paytmIndustryType = "Retail108";
        paytmWebsite = "YOUR_PAYTM_WEBSITE";

        // The request goes out first, then the defaults are prepared, so the default list exists
        // before the response restricts methods.
        initPaymentMethodsRequest();
        initDefaultPaymentMethods();
        setEnabledMethods(getAllowedPaymentMethodsFromIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_toggle_nav_drawer:
                toggleDrawer();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.logMessage("PaymentActivity::onDestroy()");

        // Sets the total-cost view back to the cart total on destruction.
        resetCouponViews();
    }

    /**
     * RazorPay reported a failure. The server is told without a payment ID, and which request is
     * sent depends on razorPayTransactionType. If the type is neither constant, nothing is sent
     * but progress is still shown.
     */
    @Override
    public void onPaymentError(int code, String description) {
        MyApplication.logMessage("PaymentActivity::onPaymentError(" + code + ", " + description + ")");
        switch (razorPayTransactionType) {
            case RAZORPAY_TYPE_ADD_MONEY:
                new RequestPostAddYumCash(razorPayTxnId, null, addMoneyAmount, addMoneyAmount, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onYumCashCredited(response, false);
                    }
                }).execute();
                break;
            case RAZORPAY_TYPE_ADD_MONEY_AND_ORDER:
                // Sends the rounded cart total and the amount asked for at checkout, both parsed
                // from strings, together with the current partial flag.
                RazorpayRequest razorpayRequest = new RazorpayRequest(razorPayTxnId, null, Float.parseFloat(Cart.getTotalCostRounded()), Float.parseFloat(paymentAmount), isPartialPaymentNeeded(), orderId, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onRazorPayVerified(response, false);
                    }
                });
                razorpayRequest.execute();
                break;
        }
        YumistCart.showProgress();
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        MyApplication.logMessage("PaymentActivity::onPaymentSuccess(" + paymentId + ") razorPayTransactionType = " + razorPayTransactionType);
        // send this paymentId to the server for verification.
        switch (razorPayTransactionType) {
            case RAZORPAY_TYPE_ADD_MONEY:
                new RequestPostAddYumCash(razorPayTxnId, paymentId, addMoneyAmount, addMoneyAmount, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onYumCashCredited(response, true);
                    }
                }).execute();
                break;
            case RAZORPAY_TYPE_ADD_MONEY_AND_ORDER:
                // True when YumCash is the selected method, and otherwise the partial flag;
                // getSelectedPaymentMethod returns the remainder method during a partial payment,
                // so that case is still reported as true.
                boolean yumCashPartiallyDeducted = getSelectedPaymentMethod().getName().equals("YUMCASH") ? true : isPartialPaymentNeeded();
                RazorpayRequest razorpayRequest = new RazorpayRequest(razorPayTxnId, paymentId, Float.parseFloat(Cart.getTotalCostRounded()), Float.parseFloat(paymentAmount), yumCashPartiallyDeducted, orderId, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onRazorPayVerified(response, true);
                    }
                });
                razorpayRequest.execute();
                break;
        }
        YumistCart.showProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            refreshYumCashBalance();
        } catch (Exception e) {
            MyApplication.logMessage("PaymentActivity::onRestart() trouble getting YumCash balance : ");
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApplication.logMessage("PaymentActivity::onStart()");

        YumistCart.setActivity(this);
        YumistCart.setProceedButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Place the order.
                MyApplication.logMessage("Checkout activity in proceed");
                YumistCart.hideCart();
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                placeOrder();
            }
        }, R.drawable.ic_action_formal_tick);

        //Kick the user out if there's no valid login.
        if (!UserSession.isUserVerified() && !paytmPending) {
            MyApplication.logMessage("PaymentActivity::onStart() showing login screen.");
            DrawerActivity.showToast("Your login has expired. Please login again to continue.", -3);
            proceedToPayment(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.logMessage("PaymentActivity::onStop()");
        if (paymentMethodsRequest != null) {
            paymentMethodsRequest.cancel();
        }
        if (yumCashRequest != null) {
            yumCashRequest.cancel();
        }
    }

    /**
     * Unchecked-looking carrier for failures inside buildRazorPayOptions; the original error is
     * attached as its cause.
     */
    public static class WrappedCheckedException extends Exception {
    }

    /**
     * Re-applies a previous coupon by posting its code to the coupon endpoint on a background
     * thread. doInBackground always returns null, so the response body is only logged.
     */
    public static class ApplyPreviousCouponTask extends AsyncTask<Void, Void, JSONObject> {
        String couponCode;

        public ApplyPreviousCouponTask(String couponCode) {
            this.couponCode = couponCode;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://base.shop.example/v2/coupon/apply");
            List<NameValuePair> requestParams = new ArrayList<>();

            requestParams.add(new BasicNameValuePair("prev_coupon_code", couponCode));

            // Token and phone are added to the form only for a verified user; the token header
            // below is sent either way.
            if (UserSession.isUserVerified()) {
                requestParams.add(new BasicNameValuePair("token", UserSession.getToken()));
                requestParams.add(new BasicNameValuePair("user_phone", UserSession.getUserPhone()));
            }
            requestParams.add(new BasicNameValuePair("platform", "android"));
            requestParams.add(new BasicNameValuePair("app_version", MyApplication.versionCode + ""));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(requestParams));
                httpPost.addHeader("token", UserSession.getToken());
                httpPost.addHeader("platform", "android");
                // The signature covers the encoded form parameters, so it must be computed after
                // the last parameter is added.
                String signatureString = Urls.getSignature(Urls.getEncodedStringFromParams(CommonUtilities.getMapFromNVPList(requestParams)));
                httpPost.addHeader("signature", signatureString);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                String response = "";
                // Lines are joined with "\n", so the logged body ends with a trailing newline.
                while ((line = reader.readLine()) != null) {
                    MyApplication.logMessage(line);
                    response = response + line + "\n";
                }

                // An empty body cancels the task, so onPostExecute is skipped in favour of
                // onCancelled.
                if (CommonUtilities.isNullOrEmpty(response)) {
                    cancel(true);
                } else {
                    MyApplication.logWithLevel("PaymentActivity::ApplyPreviousCouponTask::doInBackground()  response = " + response, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
