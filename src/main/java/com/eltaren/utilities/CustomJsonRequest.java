package com.eltaren.utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eltaren.yumist.MyApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley request with a JSON body (application/json) and a JSONObject reply. It carries the same
 * headers as CustomRequest, the signature being taken over the body's fields.
 */
public class CustomJsonRequest extends JsonObjectRequest {

    private JSONObject body;

    public CustomJsonRequest(int method, String url, JSONObject body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.body = body;
        setRetryPolicy(new DefaultRetryPolicy(MyApplication.getConnectTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * A body that can't be read as a map (or none) is signed as no params.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, Object> params = null;
        try {
            params = CommonUtilities.toMap(body);
        } catch (Exception e) {
            MyApplication.logMessage("CustomJsonRequest::getHeaders() couldn't read the body for the signature");
        }
        return CustomRequest.buildHeaders(params);
    }
}
