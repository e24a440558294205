/*
 * Runs the profile settings screen and its YumCash wallet flow, shown in a YumCashFragment added
 * at creation. Each start fetches payment methods; the YUMCASH entry decides whether the wallet
 * card is shown and, if it is enabled, starts a balance load whose response fills the fragment.
 * Adding money goes from a dialog to onAddMoneyResponse and then startCheckout. startCheckout
 * opens a Razorpay checkout and stores the transaction id and amount in paymentAmount and
 * selectedCode. The checkout's success or error callback posts those stored values back to the
 * server, and onPaymentVerified reports the outcome. Any response marking the login token invalid
 * sends the user to login.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.eltaren.customViews.DialogAddMoney;
import com.eltaren.customViews.DialogChangePassword;
import com.eltaren.customViews.DialogConfirm;
import com.eltaren.models.PaymentMethod;
import com.eltaren.models.UserSession;
import com.eltaren.network.RequestGetPaymentMethods;
import com.eltaren.network.RequestGetYumCashBalance;
import com.eltaren.network.RequestPostAddYumCash;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.utilities.NotificationSettingsDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSettingsActivity extends DrawerActivity implements PaymentResultListener,
        NotificationSettingsDialog.OnNotificationSettingChangedListener {

    /**
     * Built once on first use by initLogoutDialog and reused after that.
     */
    DialogConfirm logoutDialog;
    DialogAddMoney addMoneyDialog;
    YumCashFragment yumCashFragment;
    ProfileSettingsActivity activity;
    /**
     * Holds the transaction id passed to startCheckout, not an amount; both payment callbacks send
     * it back to the server.
     */
    String paymentAmount;
    /**
     * Holds the amount parsed to an int in startCheckout; both payment callbacks pass it twice to
     * RequestPostAddYumCash.
     */
    int selectedCode;

    private void initLogoutDialog(){
        if(logoutDialog == null) {

            logoutDialog = new DialogConfirm(this);
            logoutDialog.setTitle("Are you sure?");
            logoutDialog.setMessage("You will need to login again to place an order");

            logoutDialog.setCancelButton("CANCEL", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.cancel();
                }
            });
            // Confirming logs out at once; finish follows only when the logout completes.
            logoutDialog.setConfirmButton("LOGOUT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
        }
    }

    private void showLogoutDialog(){
        initLogoutDialog();
        logoutDialog.show();
    }

    /**
     * Each response ends one of four ways. A null response, missing data or an empty redirect URL
     * gives an error toast. Success with a redirect URL opens checkout. Success false with a valid
     * or unstated token is only logged. token_valid false shows the login screen.
     */
    private void onAddMoneyResponse(JSONObject response){
        MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse("+response+")");

        if( response == null ) {
            MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() response is null ");
            DrawerActivity.showToast("Something went wrong and we couldn't add YumCash for you. " +
                    "Please try again in a while.", -3);
        }else if( response.optBoolean("success",false)){
            MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() Request returned a 'true' success param");

            JSONObject data = response.optJSONObject("data");

            if( data!= null) {
                // optString returns "" for a missing key, so the empty check below is what catches
                // an absent URL. The URL itself is only logged; checkout uses the transaction id
                // and the amount.
                String redirectUrl = data.optString("redirect_url");
                String yumTxnId = data.optString("yum_txn_id");
                String amount = data.optString("amount");

                if( redirectUrl == null || redirectUrl.isEmpty()){
                    MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() Request returned a null/empty redirect URL");
                    DrawerActivity.showToast("Something went wrong and we couldn't add YumCash for you. " +
                            "Please try again in a while.", -3);
                }else {
                    MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() Redirection url retrieved = "+redirectUrl);

                    activity.startCheckout(yumTxnId, amount);

                }
            }else{
                MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() Request returned a null 'data' object ");
                DrawerActivity.showToast("Something went wrong and we couldn't add YumCash for you. " +
                        "Please try again in a while.", -3);
            }
        }else if( response.optBoolean("token_valid",true)){
            MyApplication.logMessage("ProfileSettingsActivity::onAddMoneyResponse() Request returned a 'false' success param");
        }else {
            DrawerActivity.showToast("Hi! Your login has expired. Please login again.", -3);
            showLoginBeforeActivity(this);
        }
    }

    /**
     * A null response is only logged, so the fragment keeps whatever state showLoading set.
     */
    private void onYumCashResponse( JSONObject response ){
        MyApplication.logMessage("ProfileSettingsActivity::onYumCashResponse() response = " + response);
        if( response != null) {

            boolean isYumCashRetrievable = response.optBoolean("success", false);
            MyApplication.logMessage("ProfileSettingsActivity::onYumCashResponse() success = "+isYumCashRetrievable);


            if( isYumCashRetrievable == true) {

                JSONObject data = response.optJSONObject("data");

                // balance starts as an empty array, so a success without data or without "balance"
                // shows an empty balance. A "balance" value that is not an array makes
                // optJSONArray return null, and that null is passed on.
                JSONArray balance = new JSONArray();

                if (data != null) {

                    // The hint falls back to a default text when promo_message is absent. The
                    // fragment's promo line is updated only when the key exists, so a missing key
                    // keeps the previous promo there.
                    String promoMessage =  data.optString("promo_message", "Enter the amount you want to put in your YumCash");
                    if (data.has("promo_message")) {
                        yumCashFragment.setPromoMessage(data.optString("promo_message"));

                    }
                    DialogAddMoney.setHintMessage(promoMessage);

                    if (data.has("balance")) {
                        balance = data.optJSONArray("balance");
                    }
                }
                yumCashFragment.showBalance(this, balance);
            }else{
                // token_valid defaults to true, so only an explicit false sends the user to login;
                // otherwise the error state and the server's message, or a default, are shown.
                boolean isTokenValid = response.optBoolean("token_valid", true );
                MyApplication.logMessage("ProfileSettingsActivity::onYumCashResponse() isTokenValid = "+isTokenValid);

                if( isTokenValid == false ){
                    MyApplication.logMessage("SHow login activity");
                    showLoginBeforeActivity(this);
                }else{
                    String errorMessage = response.optString("message", "Oops! Couldn't get your YumCash. Please check back in a while");
                    yumCashFragment.showBalanceError();
                    DrawerActivity.showDownToast(errorMessage);
                }
            }
        }else{
            MyApplication.logMessage("ProfileSettingsActivity::onYumCashResponse() JSON in response is null");
        }
    }

    /**
     * Starts from a hidden, disabled card. On success, a listed YUMCASH entry sets visibility,
     * availability and the unavailable text, and an empty label falls back to "Currently
     * unavailable". If YUMCASH appears twice, the later entry overrides the earlier one.
     */
    protected void onPaymentMethodInitResponse(JSONObject response) {
        MyApplication.logMessage("ProfileSettingsActivity::onPaymentMethodInitResponse( "+response+ " )");

        boolean cardEnabled = false, cardVisible = false;
        // fallback message
        String inactiveMsg = "Currently unavailable";

        if( response.optBoolean("success", false)) {
            try {
                JSONArray methodsArray = response.getJSONObject("data").getJSONArray("payment_methods");

                // An empty array, a missing name key or a null parsed method all land in the catch
                // and return early, leaving the card untouched.
                if( methodsArray.length() > 0) {

                    for (int i = 0; i < methodsArray.length(); i++) {
                        JSONObject methodJson = methodsArray.getJSONObject(i);
                        String type = methodJson.getString("name");
                        PaymentMethod method = PaymentMethod.fromJSON(methodJson);

                        if (method == null)
                            throw new NullPointerException("Null payment method initialised");

                        if (type.equals("YUMCASH")) {
                            cardEnabled = method.isAvailable();
                            cardVisible = method.isVisible();
                            inactiveMsg = method.getLabelText();
                            if (inactiveMsg == null || inactiveMsg.length() <= 0)
                                inactiveMsg = "Currently unavailable";
                        }

                    }
                }else{
                    MyApplication.logMessage("ProfileSettingsActivity::onPaymentMethodInitResponse() Payment method array is empty. Enorcing fallback.");
                    throw new Exception("Empty payment method array received");
                }
            }catch (Exception e){
                MyApplication.logMessage("ProfileSettingsActivity::onPaymentMethodInitResponse() Trouble init-ing payment methods from JSON");
                e.printStackTrace();
                return;
            }
        }else {
            // With an invalid token the method does not return. After the login prompt it falls
            // through with the defaults, which hides the card and shows "Currently unavailable".
            if( response.optBoolean("token_valid", true) ) {
                MyApplication.logMessage("ProfileSettingsActivity::onPaymentMethodInitResponse() Request returned a 'false' success param");
                return;
            } else{
                DrawerActivity.showToast("Hi! Your login has expired. Please login again.", -3);
                MyApplication.logMessage("Show login get payment methods");
                showLoginBeforeActivity(activity);
            }
        }

        // A null card skips both the visibility change and the balance load.
        if (yumCashFragment.yumCashCard != null) {
            if (cardVisible)
                yumCashFragment.yumCashCard.setVisibility(View.VISIBLE);
            else yumCashFragment.yumCashCard.setVisibility(View.GONE);

            // Visibility and availability are set separately, so an enabled but hidden card still
            // loads its balance.
            if (cardEnabled) {
                loadYumCashBalance();
                yumCashFragment.enableYumCash();

            } else {
                yumCashFragment.showUnavailable(inactiveMsg);
            }
        }
    }

    /**
     * success true means the server answered, and isPaymentSuccessful says which checkout callback
     * sent the request. The balance reloads only after a successful payment, and a message in data
     * replaces the default text.
     */
    protected void onPaymentVerified(JSONObject rsp, boolean isPaymentSuccessful ){
        MyApplication.logMessage("PaymentActivity::onPayWithYRazorPaySuccess() isPaymentSuccessful = "
                + isPaymentSuccessful + " | response = " + rsp  );
        if(rsp != null) {
            if (rsp.optBoolean("success", false)) {

                String txnMessage = null;
                if(isPaymentSuccessful) {
                    loadYumCashBalance();
                    txnMessage = "YumCash added successfully";
                }else {
                    txnMessage = "Something went wrong and we couldn't add YumCash for you. " +
                            "Please try again in a while.";
                }

                JSONObject data = rsp.optJSONObject("data");
                if (data != null) {
                    txnMessage = data.optString("message", txnMessage);
                }
                DrawerActivity.showDownToast(txnMessage);
            } else {
                String errorMessage = null;

                // Only an explicit token_valid false leads to login; the toast shows the server
                // message, or a default, either way.
                if (!rsp.optBoolean("token_valid", true)) {
                    errorMessage = rsp.optString("message", "Please login again to continue");
                    showLoginBeforeActivity(this);
                } else
                    errorMessage = rsp.optString("message", "Uh-oh! Something went wrong.\n" +
                            "Please try again in a while.");

                DrawerActivity.showDownToast(errorMessage);
            }
        }else{
            DrawerActivity.showDownToast("Something went wrong and we couldn't add YumCash for you. " +
                    "Please try again in a while.");
        }
    }

    @Override
    public void onNotificationSettingChanged(boolean notificationsDisabled) {

        // Any change to the notification setting refreshes the wallet fragment.
        yumCashFragment.refresh();
    }

    public void changePassword(View view){

        new DialogChangePassword(this).show();

    }

    /**
     * Integer.parseInt accepts only a whole number. "500" sets selectedCode to 500, while "500.00"
     * throws before either field is set, so the catch shows a toast and checkout never opens. The
     * payment callbacks later send these stored fields, so they are set before checkout opens.
     */
    public void startCheckout(String id, String amount){
        Checkout checkout = new Checkout();
        /**
         * Set your logo here
         */

        checkout.setImage(R.drawable.ic_launcher);

        try {
            selectedCode = Integer.parseInt(amount);
            paymentAmount = id;

            JSONObject options = DialogAddMoney.buildPaymentOptions(id, amount);
            checkout.open(this, options);

        } catch(Exception e) {
            e.printStackTrace();
            DrawerActivity.showDownToast("Something went wrong and we couldn't add YumCash for you. " +
                    "Please try again in a while.");
        }
    }

    @Override
    public void finish() {
        // The fragment is reset after every call to finish, including the one made on logout.
        super.finish();
        MyApplication.logMessage("ProfileSettingsActivity::finish()");
        yumCashFragment.reset();
    }

    public void loadYumCashBalance(){
        RequestGetYumCashBalance yumCashRequest = getYumCashBalanceRequest();
        // The loading state is shown first; onYumCashResponse replaces it when the response
        // arrives.
        yumCashFragment.showLoading();
        yumCashRequest.execute();
    }

    public void fetchPaymentMethods(){
        // The response arrives through onPaymentMethodInitResponse.
        getPaymentMethodsRequest().execute();
    }

    public void logout(){

        // The toast and finish run only when UserSession invokes the callback.
        UserSession.logout(new Runnable() {
            @Override
            public void run() {
                DrawerActivity.showToast("Successfully logged out", -3);
                finish();
            }
        });
    }


    /**
     * This overload takes a View for use by layout click handlers; it asks for confirmation
     * instead of logging out at once.
     */
    public void logout(View view){
        showLogoutDialog();
    }

    public RequestGetYumCashBalance getYumCashBalanceRequest(){
        MyApplication.logMessage("ProfileSettingsActivity::getRequestGetYumCash()");
        // A new request object is built on each call, with its response routed to
        // onYumCashResponse.
        return new RequestGetYumCashBalance("profile", new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onYumCashResponse(response);
            }
        });
    }

    public RequestGetPaymentMethods getPaymentMethodsRequest(){
        MyApplication.logMessage("ProfileSettingsActivity::getPaymentMethodsRequest()");
        return new RequestGetPaymentMethods(new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onPaymentMethodInitResponse(response);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // The fragment is created and added only here, so every method touching yumCashFragment
        // depends on onCreate having run.
        yumCashFragment = new YumCashFragment();

        getFragmentManager().beginTransaction()
                .add(R.id.content_frame, yumCashFragment).commit();

        if(!UserSession.isUserVerified()){
        }
        // Registers this activity for notification setting changes, which
        // onNotificationSettingChanged handles.
        setNotificationSettingListener(this);
    }

    @Override
    public void onPaymentError(int errorCode, String response) {
        MyApplication.logMessage("ProfileSettingsActivity::onPaymentError("+errorCode + ", "+response+")");

        // The error path still reports to the server with the values stored by startCheckout, but
        // passes no payment id and gives false to onPaymentVerified.
        RequestPostAddYumCash requestPostAddYumCash2 = new RequestPostAddYumCash(paymentAmount,  null,  selectedCode, selectedCode,
                new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject rsp) {
                        onPaymentVerified(rsp, false );
                    }
                });

        requestPostAddYumCash2.execute();
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        MyApplication.logMessage("ProfileSettingsActivity::onPaymentSuccess("+paymentId+")");

        // The checkout's payment id is sent with the stored transaction id and amount, and
        // onPaymentVerified receives true.
        RequestPostAddYumCash requestPostAddYumCash2 = new RequestPostAddYumCash(paymentAmount,  paymentId,  selectedCode, selectedCode,
                new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject rsp) {
                        onPaymentVerified(rsp, true );
                    }
                });
        requestPostAddYumCash2.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen re-checks the payment methods and,
        // through them, the balance.
        fetchPaymentMethods();    //to fetch the payment methods
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.logMessage("ProfileSettingsActivity::onStop()");
    }


    public void openAddYumCashPage(View view){

        // A new dialog is built each time, with its result routed to onAddMoneyResponse.
        addMoneyDialog = new DialogAddMoney(this, new JsonCallback() {
            @Override
            public void onResponse(JSONObject rsp) {
                onAddMoneyResponse(rsp);
            }
        });
        addMoneyDialog.show();
    }


    public void openAddresses(View v){
        // Opens the address screen without finishing this one.
        Intent intent = createIntent(AddressScreen.class);
        startActivity(intent);
    }
}
