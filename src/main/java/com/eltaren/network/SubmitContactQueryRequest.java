/*
 * Submits a contact-us query: the caller's string map is posted as request parameters through
 * CustomRequest to the submit-query endpoint, and the reply is passed to a JsonCallback.
 * markSuccess adds success as the string "true" or "false" only when the object lacks that key. A
 * network error is reported as a new object holding just success "false". Nothing is added to the
 * caller's map.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitContactQueryRequest {

    String url;
    JsonCallback callback;
    HashMap<String, String> params;

    /**
     * The map is kept by reference, so any changes the caller makes before execute are sent.
     */
    public SubmitContactQueryRequest(HashMap<String, String> params, JsonCallback callback) {
        this.callback = callback;
        url = buildUrl();
        this.params = params;
    }

    /**
     * A reply without success becomes success "true"; one already holding success false is
     * returned unchanged.
     */
    private JSONObject markSuccess(JSONObject jsonObject, boolean isSuccess) {
        if (!jsonObject.has(successKey)) {
            try {
                jsonObject.put(successKey, isSuccess+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private void fireCallBack(JSONObject jsonObject) {
        if (null != jsonObject) {
            MyApplication.logMessage("RequestSubmitFeedbackForm::fireCallBack() object = \n\t" + jsonObject.toString());
        }
        // A null callback means the result is only logged.
        if (null != callback) {
            callback.onResponse(jsonObject);
        }
    }

    private String buildUrl() {
        return "https://api.service.example/v2/contactus/submit-query";
    }

    public void execute() {

        MyApplication.logWithLevel("RequestSubmitFeedback::execute() " + url, 1);
        CustomRequest request = new CustomRequest(Request.Method.POST, url, getParams(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        markSuccess(response, true);
                        fireCallBack(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        JSONObject response = new JSONObject();
                        markSuccess(response, false);
                        fireCallBack(response);
                    }
                }) {};
        MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
    }

    String platformKey = "platform", successKey = "success", localityIdKey = "locality_id",
            tokenKey = "token", orderIdKey = "order_id";

    protected Map<String, String> getParams() {
        MyApplication.logMessage("RequestSubmitFeedback::CustomRequest::getParams() param = " +
                "\n" + "\t" + params.toString());

        return params;
    }


}
