/*
 * Fetches the user's saved addresses with a GET request and delivers the reply through a
 * JsonCallback. No request data is held: the constructor keeps only the callback and the fixed
 * endpoint. execute builds the request through CustomRequest.newGetRequest, logs its headers and
 * queues it. A server reply is flagged as a success and passed on, while any Volley error yields a
 * new empty object flagged as a failure.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestAddressRead {

    JsonCallback callback;
    String url;

    /**
     * Only the callback is taken; when it is null, the reply is only logged.
     */
    public RequestAddressRead(
                                JsonCallback callback) {
        this.callback = callback;
        url = getUrl();

    } // end parameterized constructor

    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestAddressRead::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/address";
    } // end method getUrl()

    public void execute() {

        MyApplication.logMessage("RequestAddressRead::execute() pinging : " + url);

        // getParams always returns an empty map, so the request carries no parameters built in
        // this class.
        CustomRequest request = CustomRequest.newGetRequest(
                url,
                getParams(),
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
                        // The object carries no address data, only the false flag.
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                });

        // There is no getHeaders override here, so this is the only line that logs the headers.
        MyApplication.logMessage("RequestAddressRead::CustomRequest::execute() headers = "
                + request.getHeaders());


        MyApplication.getInstance().addToRequestQueue(request, "Create Address request");
    }

    /**
     * Has the same shape as the other request classes, but the map it returns is always empty and
     * is logged as {}.
     */
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        MyApplication.logMessage("RequestAddressRead::CustomRequest::getParams() param = \n\t"
                + params.toString());

        return params;
    } // end method getParams()
}
