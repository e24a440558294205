/*
 * Sends the current and new password to the server as a POST form and reports the outcome through
 * a JsonCallback. The constructor keeps both passwords, and execute builds the form from
 * getParams, queues the request and returns. Each reply passes through addSuccessParam, which sets
 * a string success flag only when the body has none. It then goes to fireCallBack, which logs the
 * object and calls the callback if one was given.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChangePassword {

    String url;
    JsonCallback callback;

    String currentPassword;
    String password;

    String currentPasswordKey = "current_password";
    String passwordKey = "password";

    String tokenKey = "token";
    String platformKey = "platform";

    String successKey = "success";

    public RequestChangePassword(String currentPassword,
                                 String password,
                                 JsonCallback callback) {
        this.callback = callback;
        url = getUrl();

        this.currentPassword = currentPassword;
        this.password = password;
    } // end parameterized constructor

    /**
     * Adds "success" as the text "true" or "false", not a boolean, and only when the key is
     * missing. A server body such as {"success":false} therefore keeps its false even on the
     * success path. Returns the same object it was given.
     */
    private JSONObject addSuccessParam(JSONObject input, boolean success) {
        if(!input.has(successKey)) {
            try {
                // If put throws, the trace is printed and the object is returned without the flag.
                input.put(successKey, "" + success);
            } catch (JSONException e) {

                e.printStackTrace();
            } // end try catch
        } // end if
        return input;
    } // end method

    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestChangePassword::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/change-password";
    } // end method getUrl()

    public void execute() {

        MyApplication.logWithLevel("RequestChangePassword::execute() " + url, 1);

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

                        // A fresh object has no success key, so it always ends up with "false".
                        JSONObject response = new JSONObject();
                        addSuccessParam(response, false);
                        fireCallBack(response);
                    }
                });

        MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // important step : add params for  the request
        params.put(currentPasswordKey, currentPassword);
        params.put(passwordKey, password);

        // only the keys are logged, never the passwords
        MyApplication.logMessage("RequestChangePassword::CustomRequest::getParams() param = \n\t"
                + params.keySet());

        return params;
    } // end method getParams()
}
