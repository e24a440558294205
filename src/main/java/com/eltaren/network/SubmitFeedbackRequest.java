/*
 * Posts feedback fields as request parameters to the put-feedback endpoint and reports the reply
 * to a JsonCallback. The constructor writes the current UserSession token into the caller's own
 * map, so that map carries the token afterwards. execute passes getParams to CustomRequest.
 * Replies and network errors both go through markSuccess, which sets success to the string "true"
 * or "false" only when absent, then through fireCallBack.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitFeedbackRequest {

    String url;
    JsonCallback callback;
    HashMap<String, String> params;

    public SubmitFeedbackRequest(HashMap<String, String> params, JsonCallback callback) {
        this.callback = callback;
        url = buildUrl();
        this.params = params;
        // This writes into the caller's map, not a copy, and replaces any token entry already
        // there; a null map fails here.
        params.put(tokenKey, UserSession.getToken());
    }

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
        if (null != callback) {
            callback.onResponse(jsonObject);
        }
    }

    private String buildUrl() {
        return "https://api.service.example/v2/put-feedback";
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
                        // A network error yields an object whose only key is success, set to
                        // "false".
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
        // Keep the session token out of the log
        HashMap<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.remove(tokenKey);
        MyApplication.logMessage("RequestSubmitFeedback::CustomRequest::getParams() param = " +
                "\n" + "\t" + loggedParams.toString());

        return params;
    }


}
