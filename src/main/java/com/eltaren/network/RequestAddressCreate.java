/*
 * Sends a new delivery address to the server as a POST form and hands the result to a
 * JsonCallback. The constructor stores the five field values and fixes the endpoint. execute
 * builds the request from getParams, queues it through MyApplication and returns at once. Later
 * one of two listeners marks the JSON with a success flag and calls fireCallBack, which logs the
 * object and passes it on: a server reply is flagged true, and any Volley error is replaced by a
 * fresh empty object flagged false. A null callback is allowed, and the result is then only
 * logged.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestAddressCreate {

    /**
     * Optional receiver of the result; fireCallBack skips it when it is null.
     */
    JsonCallback callback;
    String url;

    String name;
    String addressLine;
    String localityId;
    String landmark;
    int type;

    /**
     * Form field names the server expects; getParams pairs each one with the value field of the
     * same meaning.
     */
    String addressNameKey = "address_name";
    String addressKey = "address";
    String localityIdKey = "locality_id";
    String typeKey = "type";
    String landmarkKey = "landmark";

    public RequestAddressCreate(String name,
                                String addressLine,
                                String localityId,
                                String landmark,
                                int type,
                                JsonCallback callback) {
        this.callback = callback;
        // url is set once here, and getUrl always returns the same fixed endpoint.
        url = getUrl();

        this.name = name;
        this.addressLine = addressLine;
        this.localityId = localityId;
        this.landmark = landmark;
        this.type = type;
    } // end parameterized constructor

    /**
     * Both listeners end here, so the logging and the null check on callback are shared by the
     * success and failure paths.
     */
    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestAddressCreate::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/address/create";
    } // end method getUrl()

    public void execute() {

        MyApplication.logWithLevel("RequestAddressCreate::execute() " + url, 1);

        // getParams runs twice per execute: once for this log and once for the request, so its
        // own log line appears twice.
        MyApplication.logMessage("Request Add address" + getParams());

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                getParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The server's body is passed on as received, only marked as a success.
                        JsonResponseUtils.withSuccessFlag(response, true);
                        fireCallBack(response);
                    } // end method onResponse
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the caller never sees the VolleyError or any server body,
                        // only an empty object carrying the false flag.
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                }) {
            // Adds nothing to the headers; it only logs the map that CustomRequest supplies.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                MyApplication.logMessage("RequestAddressCreate::getHeaders() headers = "
                        + headers);
                return headers;
            } // end method getHeaders()
        };

        // request.getHeaders() goes through the override above, so each execute logs the headers
        // twice, once from each line.
        MyApplication.logMessage("RequestAddressCreate::CustomRequest::execute() headers = "
                + request.getHeaders());


        // Nothing is sent until the request is queued. The listeners run later, after execute has
        // returned.
        MyApplication.getInstance().addToRequestQueue(request, "Create Address request");
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // important step : add params for  the request
        params.put(addressNameKey, name);
        params.put(addressKey, addressLine);
        params.put(localityIdKey, localityId);
        // The params map holds only strings, so the int type is sent as text: 2 becomes "2".
        params.put(typeKey, "" + type);
        params.put(landmarkKey, landmark);

        MyApplication.logMessage("RequestAddressCreate::CustomRequest::getParams() param = \n\t"
                + params.toString());

        return params;
    } // end method getParams()
}
