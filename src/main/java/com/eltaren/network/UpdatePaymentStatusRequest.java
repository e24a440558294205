/*
 * Reports a finished payment to the post-payment endpoint and passes the result to
 * PaymentActivity.postOrder. The constructor sets PaymentActivity.isRequestRunning and shows a
 * YumistProgressDialog at once, so creating the object already covers the screen; execute then
 * posts the form built by getParams. Every response path calls postOrder and then hides the
 * dialog, passing either the server's message or the stored fallback text.
 */
package com.eltaren.network;

import android.os.Bundle;

import com.android.volley.Request;
import com.eltaren.customViews.YumistProgressDialog;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.PaymentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePaymentStatusRequest {

    Bundle responseBundle;
    String transactionId;
    boolean useYumCash;
    String paymentMethod;
    String paymentRef;
    /**
     * Replaced by the server's message field when a reply has one, so later fallback calls on this
     * object show that text.
     */
    private String fallbackMessage = "Uh-oh! Something went wrong. \nPlease try again in a while. Sorry :(";
    String url = "https://api.service.example/v2/order/post-payment";
    PaymentActivity activity;
    YumistProgressDialog progressDialog;

    public UpdatePaymentStatusRequest(PaymentActivity activity, String paymentMethod, boolean useYumCash,
                                      String orderId, String paymentRef, Bundle responseBundle) {
        this.responseBundle = responseBundle;
        this.transactionId = orderId;
        this.useYumCash = useYumCash;
        this.paymentMethod = paymentMethod;
        this.activity = activity;
        this.paymentRef = paymentRef;

        PaymentActivity.isRequestRunning = true;

        // The dialog belongs to this request; showFallbackMessage and showResult hide it after
        // calling postOrder.
        progressDialog = new YumistProgressDialog(this.activity);
        progressDialog.show();

        MyApplication.logMessage("RequestUpdatePaymentStatus::~constructor() response bundle = " + responseBundle);
    }

    private void showFallbackMessage(boolean isSuccess) {
        // The third postOrder argument is empty here, while showResult passes the message twice.
        activity.postOrder(isSuccess, fallbackMessage, "");
        progressDialog.hide();
    }

    private void showResult(boolean isSuccess, String message) {
        activity.postOrder(isSuccess, message, message);
        progressDialog.hide();
    }

    public void execute() {

        CustomRequest request = new CustomRequest(Request.Method.POST, url, getParams(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        MyApplication.logMessage("RequestUpdatePaymentStatus::onResponse() jsonObject = " +
                                jsonObject);
                        // A reply with success true reports the server message as a success.
                        // Otherwise, if token_valid is true or missing, the server message is
                        // reported with isSuccess false. Only an explicit token_valid false sends
                        // the code 504 through showResult; for example {success:false,
                        // token_valid:false} calls postOrder(false, "504", "504").
                        if (null == jsonObject) {
                            showFallbackMessage(false);
                        } else if (jsonObject.optBoolean("success", false)) {
                            boolean isSuccess = jsonObject.optBoolean("success", false);
                            fallbackMessage = jsonObject.optString("message", fallbackMessage);
                            showFallbackMessage(isSuccess);
                        } else if (jsonObject.optBoolean("token_valid", true)) {
                            boolean isSuccess = jsonObject.optBoolean("success", false);
                            fallbackMessage = jsonObject.optString("message", fallbackMessage);
                            showFallbackMessage(isSuccess);
                        } else {
                            boolean isSuccess = jsonObject.optBoolean("success", false);
                            fallbackMessage = jsonObject.optString("message", fallbackMessage);
                            showResult(isSuccess, "504");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        MyApplication.logMessage("RequestUpdatePaymentStatus::onErrorResponse() Server payment status volley error: " + error);
                        // Any Volley error, such as a timeout or an HTTP error status, reports
                        // failure with the fallback text.
                        showFallbackMessage(false);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(request, "Update payment status request");
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // YUMTXNID falls back to "0" when the bundle lacks it; a null responseBundle fails here.
        map.put("yum_txn_id", responseBundle.getString("YUMTXNID", "0"));
        // The boolean is sent as the text "true" or "false".
        map.put("use_yumcash", String.valueOf(useYumCash));
        map.put("payment_method", paymentMethod);
        // The Paytm outcome (TXN_SUCCESS / TXN_FAILURE, kept in transactionId) was never sent, so the
        // server couldn't tell a paid order from a failed one.
        map.put("STATUS", transactionId);
        MyApplication.logMessage("RequestUpdatePaymentStatus::getParams() params: " + map.toString());
        return map;
    }

}
