/*
 * Posts a caller-supplied JSON object as the body to the dialog/post endpoint through
 * CustomJsonRequest and forwards the outcome to a JsonCallback. A reply is passed on after
 * markSuccess adds success "true" when no success key exists. A network error yields a new object
 * with success set to the string "false". The params object is logged and sent unchanged.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.eltaren.utilities.CustomJsonRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitQuickFeedbackRequest {

    String url;
    JsonCallback callback;
    JSONObject params;

    public SubmitQuickFeedbackRequest(JSONObject params, JsonCallback callback) {
        this.callback = callback;
        url = buildUrl();
        this.params = params;
    }

    /**
     * A reply without success gains success "true"; a reply that already has success keeps its own
     * value, even false.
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
        // With a null callback the outcome is only logged.
        if (null != callback) {
            callback.onResponse(jsonObject);
        }
    }

    private String buildUrl() {
        return "https://api.service.example/v2/dialog/post";
    }

    public void execute() {

        MyApplication.logWithLevel("RequestSubmitQuickFeedback::execute() " + url, 1);
        CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, getParams(),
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
        MyApplication.getInstance().addToRequestQueue(request, "SubmitQuickFeedbackRequest");
    }

    String platformKey = "platform", successKey = "success", localityIdKey = "locality_id",
        tokenKey = "token", orderIdKey = "order_id";

    /**
     * Returns the constructor's object itself; a null one is logged as null and handed on.
     */
    protected JSONObject getParams() {
        MyApplication.logMessage("RequestSubmitQuickFeedback::CustomRequest::getParams() param = " + params);

        return params;
    }


}
