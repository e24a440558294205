/*
 * Asks the server whether a phone number already belongs to an account, sending it with the app
 * version and platform in a GET request. execute builds the request through
 * CustomRequest.newGetRequest, queues it and returns, and the reply comes later in one of two
 * listeners. Both pass their object through addSuccessParam, which logs before and after and adds
 * a string success flag only if none is present. The object then goes through fireCallBack to the
 * optional JsonCallback. A Volley error is logged with its stack trace and replaced by an empty
 * object flagged false.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestCheckExistingUser {

    String phone;
    JsonCallback callback;

    String url;

    String userPhoneKey = "user_phone";
    String platformKey = "platform";
    String appVersionKey = "app_version";
    String successKey = "success";

    /**
     * The phone is stored as given and is read when getParams runs in execute.
     */
    public RequestCheckExistingUser(String phone,
                                    JsonCallback callback) {
        this.callback = callback;
        this.phone = phone;
        url = getUrl();
    } // end parameterized contructor

    /**
     * Example: a reply {"data":{}} leaves here as {"data":{},"success":"true"}, while a reply that
     * already has a success key is returned unchanged.
     */
    private JSONObject addSuccessParam(JSONObject input, boolean success) {
        MyApplication.logMessage("RequestCheckExistingUser::addSuccessParamIfNotExists("
                + input + ", " + success +")");
        if(!input.has(successKey)) {
            try {
                input.put(successKey, "" + success);
            } catch(Exception ex) {
                ex.printStackTrace();
            } // end try catch
        } // end if
        MyApplication.logMessage("RequestCheckExistingUser::addSuccessParamIfNotExists()"
                + "  output = " + input);
        return input;
    } // end method addSuccessParamIfNotExists


    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestCheckExistingUser::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/is-exists/";
    } // end method getUrl()

    public void execute() {

        MyApplication.logMessage("RequestCheckExistingUser::execute() " + url);

        CustomRequest request = CustomRequest.newGetRequest(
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
                        MyApplication.logMessage("RequestCheckExistingUser::CustomRequest"
                                + "::onErrorResponse() error = " + error );
                        // The full trace goes to standard error in addition to the log line above.
                        error.printStackTrace();
                        JSONObject response = new JSONObject();
                        addSuccessParam(response, false);
                        fireCallBack(response);
                    }
                });

        MyApplication.getInstance().addToRequestQueue(request, "Existing user check request");
    } // end method execute()

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // If anything throws while the map is filled, the trace is printed and the map is returned
        // with the entries added before the failure.
        try {
            // important step : add params for  the request
            params.put(appVersionKey, "" + MyApplication.versionCode);
            params.put(platformKey, "android");
            params.put(userPhoneKey, phone);

            MyApplication.logMessage("RequestCheckExistingUser::CustomRequest::getParams() para = \n\t"
                    + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } // end try catch

        return params;
    } // end method getParams()
}
