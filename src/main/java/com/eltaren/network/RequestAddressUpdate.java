/*
 * Sends the edited fields of an existing address to the server as a POST form and reports back
 * through a JsonCallback. The constructor copies the address id and the five editable values, and
 * getParams turns them into six form fields when execute builds the request. After queueing, the
 * reply reaches one of two listeners: a server body is passed on flagged as a success, and any
 * Volley error becomes a new empty object flagged as a failure. Both paths end in fireCallBack,
 * which logs the object and calls the callback if one was given.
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

public class RequestAddressUpdate {

    JsonCallback callback;
    String url;

    /**
     * Selects which stored address is changed; the other fields carry its new values.
     */
    String addressId;
    String addressName;
    String addressLine;
    String localityId;
    String landmark;
    int type;

    /**
     * The same field names as address creation plus id, so every field is sent on each update, not
     * only the ones that changed.
     */
    String idKey = "id";
    String addressNameKey = "address_name";
    String addressKey = "address";
    String localityIdKey = "locality_id";
    String typeKey = "type";
    String landmarkKey = "landmark";

    public RequestAddressUpdate(String addressId,
                                String addressName,
                                String addressLine,
                                String localityId,
                                String landmark,
                                int type,
                                JsonCallback callback) {
        this.callback = callback;
        url = getUrl();

        this.addressId = addressId;
        this.addressName = addressName;
        this.addressLine = addressLine;
        this.localityId = localityId;
        this.landmark = landmark;
        this.type = type;
    } // end parameterized constructor

    private void fireCallBack(JSONObject object) {

        if(object != null) {
            MyApplication.logMessage( "RequestAddressUpdate::fireCallBack() object = \n\t"
                    + object.toString());
        } // end if


        if (callback != null) {
            callback.onResponse(object);
        } // end if
    } // end method fireCallback()

    private String getUrl() {
        return "https://api.mealorders.example/v2/user/address/update";
    } // end method getUrl()

    public void execute() {

        MyApplication.logWithLevel("RequestAddressUpdate::execute() " + url, 1);

        // getParams reads the fields here, so changing them after execute has no effect on this
        // request.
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
                        // The error is replaced with an empty object, so the callback always
                        // receives a non-null value.
                        JSONObject response = new JSONObject();
                        JsonResponseUtils.withSuccessFlag(response, false);
                        fireCallBack(response);
                    }
                }) {
            // Only logs; the headers are the ones CustomRequest supplies.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                MyApplication.logMessage("RequestAddressUpdate::getHeaders() headers = "
                        + headers);
                return headers;
            } // end method getHeaders()
        };

        MyApplication.logMessage("RequestAddressUpdate::CustomRequest::execute() headers = "
                + request.getHeaders());


        MyApplication.getInstance().addToRequestQueue(request, "Create Address request");
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // important step : add params for  the request
        params.put(idKey, addressId);
        params.put(addressNameKey, addressName);
        params.put(addressKey, addressLine);
        params.put(localityIdKey, localityId);
        // The int type is sent as text, for example 1 as "1".
        params.put(typeKey, "" + type);
        params.put(landmarkKey, landmark);

        MyApplication.logMessage("RequestAddressUpdate::CustomRequest::getParams() param = \n\t"
                + params.toString());

        return params;
    } // end method getParams()
}
