/*
 * Posts a wallet transaction to the create-wallet-txn endpoint, issuing the given amount in
 * YUMCASH mode, and reports the outcome to the caller's JsonCallback. execute builds a
 * CustomRequest from getParams and adds it to the application request queue. The server's JSON, or
 * an empty object on a network error, gets a success flag from JsonResponseUtils.withSuccessFlag
 * before fireCallBack passes it on. With a null callback the result is only logged.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddYumCashRequest {
    String url, amount;
    JsonCallback callback;

    /**
     * amount is set after buildUrl, but getParams reads it only when execute runs, so this order
     * has no effect.
     */
    public AddYumCashRequest(String amount, JsonCallback callback) {
        this.callback = callback;
        url = buildUrl();
        this.amount = amount;
    }

    private void fireCallBack(JSONObject jsonObject) {
        if (null != jsonObject) {
            MyApplication.logMessage("RequestAddYumCash::fireCallBack() object = \n\t" + jsonObject.toString());
        }
        if (null != callback) {
            callback.onResponse(jsonObject);
        }
    }

    private String buildUrl() {
        return "https://api.service.example/v2/create-wallet-txn";
    }

    public void execute() {

        MyApplication.logWithLevel("RequestAddYumCash::execute() " + url, 1);
        CustomRequest request = new CustomRequest(Request.Method.POST, url, getParams(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // true here and false on the error path; the object as marked is exactly
                        // what the callback receives.
                        JsonResponseUtils.withSuccessFlag(response, true);
                        fireCallBack(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
    }

    String tokenKey = "token", platformKey = "platform", idKey = "id", successKey = "success",
        txnAmountKey = "txn_amount", modeKey = "mode", typeKey = "type";

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(txnAmountKey, amount);
        // Mode and type are fixed, so every request from this class issues YUMCASH and only the
        // amount varies.
        params.put(modeKey, "YUMCASH");
        params.put(typeKey, "ISSUE");
        MyApplication.logMessage("RequestAddYumCash::CustomRequest::getParams() param = " +
                "\n" + "\t" + params.toString());
        return params;
    }


}
