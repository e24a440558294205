/*
 * Loads the FAQ list for the selected locality with a GET request and gives the reply to a
 * JsonCallback. execute builds the request from getParams, which reads the locality from
 * YumistCart at that moment, and then queues it. A server reply reaches the callback exactly as
 * received, with no success flag added. A Volley error becomes an empty object that
 * addSuccessParam marks with success "false".
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.customViews.YumistCart;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetFaqs {

    String url;

    String platformKey = "platform";

    String successKey = "success";

    String localityIdKey = "locality_id";

    com.eltaren.utilities.JsonCallback callback;

    /**
     * Only the callback and endpoint are fixed here; the locality is looked up later, in execute.
     */
    public RequestGetFaqs(com.eltaren.utilities.JsonCallback callback) {
        this.callback = callback;
        this.url = getUrl();
    }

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

    /**
     * Unlike most of the request classes, this does not log the object; the success listener logs
     * it before calling here.
     */
    private void fireCallBack(JSONObject object) {


        MyApplication.logMessage("RequestGetFaqs::fireCallBack() calling callback now" );
        if(callback != null) {
              this.callback.onResponse(object);
        }
    }

    private String getUrl() {
        return "https://api.mealorders.example/v2/faq/get";
    }

    public void execute() {
        MyApplication.logWithLevel("RequestGetFaqs::execute() " + url , 1);

        CustomRequest request = CustomRequest.newGetRequest(url,
                getParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyApplication.logWithLevel("firing callback" + response.toString(), 1);
                        // addSuccessParam is not called here, so the callback sees only the
                        // server's own success key, if the body has one.
                        fireCallBack(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A new object has no success key, so it always gets "false".
                        JSONObject response = new JSONObject();
                        addSuccessParam(response, false);
                        fireCallBack(response);
                    }
                });

        MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
    } // end method execute()

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        try {
            // This is put before platform, so if reading the selected locality or its id throws,
            // the catch skips platform too and the map goes out empty.
            params.put(localityIdKey, YumistCart.getSelectedLocality().id);
            params.put(platformKey, "android");
        } catch(Exception ex) {
            ex.printStackTrace();
        } // end try catch

        return params;
    } // end method getParams()
}
