/*
 * Posts a JSON body built by the caller to the coupon endpoint and passes the reply to a
 * JsonCallback. Unlike the form-based requests, nothing here shapes the payload: the constructor
 * keeps the JSONObject and execute hands it to CustomJsonRequest as is. A server reply is flagged
 * as a success and forwarded, and any Volley error becomes a new empty object flagged as a
 * failure.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomJsonRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class RequestApplyCoupon {

    JsonCallback callback;

    String url;
    /**
     * Held by reference, so edits the caller makes before execute runs are included in what is
     * sent.
     */
    JSONObject body;

    public RequestApplyCoupon(JSONObject body,
                              JsonCallback callback) {
        this.callback = callback;
        url = getUrl();
        this.body = body;
    }

    private void fireCallBack(JSONObject response) {
        if(response != null) {
            MyApplication.logMessage( "RequestGetQuickFeedback::fireCallBack() object = \n\t"
                    + response.toString());
        } // end if

        if (callback != null) {
            callback.onResponse(response);
        } // end if
    }

    private String getUrl() {
        return "https://api.mealorders.example/v2/coupon/apply";
    }

    public void execute() {
        MyApplication.logMessage("RequestApplyCoupon::execute() " + url);
        // The whole body is written to the log, including every value the caller put in it.
        MyApplication.logMessage("RequestApplyCoupon:json" + body);
        CustomJsonRequest request = new CustomJsonRequest(
                Request.Method.POST,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonResponseUtils.withSuccessFlag(response, true);
                        fireCallBack(response);
                    } // end method onResponse
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is discarded; the callback sees only the false flag.
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(request, "RequestApplyCoupon");
    }
}
