/*
 * Asks the server to delete one saved address, identified by its id, with a POST form, and reports
 * the outcome through a JsonCallback. execute builds the request with the single-entry map from
 * getParams, queues it and returns, and the reply arrives later in one of two listeners. A server
 * reply is passed on flagged as a success, while any Volley error is replaced by a new empty
 * object flagged as a failure. fireCallBack logs non-null objects and calls the callback only when
 * one was given.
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

public class RequestAddressDelete {

    JsonCallback callback;
    String url;

    /**
     * Stored as given and sent as the "id" field; its form is not checked here.
     */
    String addressId;

    String idKey = "id";

    public RequestAddressDelete(String addressId,
                                JsonCallback callback) {
        this.callback = callback;
        url = getUrl();

        this.addressId = addressId;
    } // end parameterized constructor

    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestAddressDelete::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/address/delete";
    } // end method getUrl()

    public void execute() {

        MyApplication.logWithLevel("RequestAddressDelete::execute() " + url, 1);

        // getParams is called here, before queueing, so the id is read at this moment.
        CustomRequest request = new CustomRequest(
                Request.Method.POST,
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
                        // The error details are dropped, so callers can tell a failure only by the
                        // false flag.
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                MyApplication.logMessage("RequestAddressDelete::getHeaders() headers = "
                        + headers);
                return headers;
            } // end method getHeaders()
        };

        // This call goes through the getHeaders override, so the header map is logged twice on
        // each execute.
        MyApplication.logMessage("RequestAddressDelete::CustomRequest::execute() headers = "
                + request.getHeaders());


        MyApplication.getInstance().addToRequestQueue(request, "Delete Address request");
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // important step : add params for  the request
        params.put(idKey, addressId);

        MyApplication.logMessage("RequestAddressDelete::CustomRequest::getParams() param = \n\t"
                + params.toString());

        return params;
    } // end method getParams()
}
