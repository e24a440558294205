/*
 * Fetches a feedback form using a POST form that carries the app version, platform and session
 * token, plus an order id when one is given. execute builds the form from getParams, queues the
 * request and returns. A server reply goes through addSuccessParam with true, which adds a string
 * success flag only if the body lacks one, and a Volley error becomes an empty object flagged
 * "false". Both paths end in fireCallBack, which logs the object and calls the callback when one
 * is set.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestGetFeedbackForm {

    String url;
    JsonCallback callback;

    /**
     * May be null; getParams then leaves out the order_id field.
     */
    String orderId;

    String platformKey = "platform";
    String tokenKey = "token";
    String successKey = "success";
    String appVersionKey = "app_version";
    String orderIdKey = "order_id";

    public RequestGetFeedbackForm(String orderId,
                                  JsonCallback callback) {
        this.callback = callback;
        this.url = getUrl();

        this.orderId = orderId;
    } // end parameterized constructor

    /**
     * Sets success to the text "true" or "false" only when the key is absent, so a value sent by
     * the server always takes precedence.
     */
    private JSONObject addSuccessParam(JSONObject input, boolean success) {
        if(!input.has(successKey)) {
            try {
                input.put(successKey, "" + success);
            } catch (Exception e) {

                e.printStackTrace();
            } // end try catch
        } // end if
        return input;
    } // end method


    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestGetFeedbackForm::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/get-feedback";
    } // end method getUrl()

    public void execute() {

        MyApplication.logMessage("RequestGetFeedbackForm::execute() " + url);

        // The anonymous body below is empty, so this behaves as a plain CustomRequest.
        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                getParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        addSuccessParam(response, true);
                        fireCallBack(response);
                    } // end method onResponse
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        JSONObject response = new JSONObject();
                        addSuccessParam(response, false);
                        fireCallBack(response);
                    }
                }){


        };

        MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
    } // end method execute()

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Any exception is printed and the map is returned as filled so far. For example, if
        // reading the token throws, only app_version and platform are sent.
        try {
            // important step : add params for  the request
            params.put(appVersionKey, "" + MyApplication.versionCode);
            params.put(platformKey, "android");

            // The token is read from UserSession each time the params are built, so it reflects
            // the current session.
            params.put(tokenKey, UserSession.getToken());

            if(this.orderId != null) {
                params.put(orderIdKey, this.orderId);
            } // end if


            // only the keys are logged, never the token
            MyApplication.logMessage("RequestGetFeedbackForm::CustomRequest::getParams() para = \n\t"
                    + params.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } // end try catch

        return params;
    } // end method getParams()
}
