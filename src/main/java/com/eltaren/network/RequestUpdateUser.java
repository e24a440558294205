/*
 * Pushes the user's profile, as held in UserSession, to the server with a PUT form and reports the
 * outcome through a JsonCallback. getParams reads email, name and phone at the moment execute
 * builds the request, and it sends only those that are non-empty. A server reply is passed through
 * addSuccessParam with true, which adds a string success flag only when one is missing. On a
 * Volley error, a 404 body is logged, and the caller receives a new empty object flagged "false".
 */
package com.eltaren.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateUser {

    String url;
    JsonCallback callback;

    String tokenKey = "token";
    String platformKey = "platform";

    String successKey = "success";

    String phoneKey = "phone";
    String nameKey = "name";
    String emailKey = "email";

    /**
     * Only the URL is fixed here. The profile values are read from UserSession later, each time
     * execute builds its params.
     */
    public RequestUpdateUser(JsonCallback callback) {
        this.callback = callback;
        url = getUrl();
    }

    /**
     * Leaves an existing success key alone; otherwise it adds "true" or "false" as text.
     */
    private JSONObject addSuccessParam(JSONObject input, boolean success) {
        if(!input.has(successKey)) {
            try {
                input.put(successKey, "" + success);
            } catch (JSONException e) {

                e.printStackTrace();
            } // end try catch
        } // end if
        return input;
    } // end method

    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestUpdateUser::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/update";
    } // end method getUrl()

    public void execute() {

        MyApplication.logWithLevel("RequestUpdateUser::execute() " + url, 1);

        CustomRequest request = new CustomRequest(
                Request.Method.PUT,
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
                        // networkResponse is null when no HTTP reply came back, such as on a lost
                        // connection, and then the status check is skipped.
                        NetworkResponse networkResponse = error.networkResponse;

                        if (networkResponse != null && networkResponse.data != null) {
                            // Only 404 is handled; any other status passes through the switch
                            // without logging.
                            switch (networkResponse.statusCode) {
                                case HttpStatus.SC_NOT_FOUND:
                                    // Decodes the bytes with the platform's default charset.
                                    String responseBody = new String(networkResponse.data);
                                    try {
                                        // The parse only serves a readable log line. If the body
                                        // is not JSON, the exception is ignored and the raw text
                                        // is still logged below.
                                        JSONObject loginAgainJSON = new JSONObject(responseBody);
                                        MyApplication.logMessage("Volley error: msg is" + loginAgainJSON.toString());
                                    } catch (Exception e) {
                                    }

                                    MyApplication.logMessage("Volley: Error res is response" + responseBody);
                            }
                        } // end if
                        // Runs for every error whatever the status, so the callback cannot tell a
                        // 404 from a timeout.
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
        if(UserSession.getUserEmail() != null
                && UserSession.getUserEmail().length() > 0) {
            params.put(emailKey, UserSession.getUserEmail());
        } // end if


        if(UserSession.getUserName() != null
                && UserSession.getUserName().length() > 0) {
            params.put(nameKey, UserSession.getUserName());
        } // end if

        if(UserSession.getUserPhone() != null
                && UserSession.getUserPhone().length() > 0) {
            params.put(phoneKey, UserSession.getUserPhone());
        } // end if

        // The full values are logged, including email and phone.
        MyApplication.logMessage("RequestUpdateUser::CustomRequest::getParams() param = \n\t"
                + params.toString());

        return params;
    } // end method getParams()
}
