package com.eltaren.utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eltaren.models.UserSession;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.Urls;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request whose params go out as a form body (or, through newGetRequest, as the query)
 * and whose reply is read as a JSONObject. Every request carries the session token, the platform,
 * the app version and a signature of its params as headers. A reply that is not a JSON object
 * goes to the error listener as a ParseError.
 */
public class CustomRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        setRetryPolicy(new DefaultRetryPolicy(MyApplication.getConnectTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * A GET with the params appended to the url as its query. Urls.getUrlWithParams gives null
     * for null params, so then the url is used as given.
     */
    public static CustomRequest newGetRequest(String url, Map<String, String> params,
                                              Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        String getUrl = (params == null) ? url : Urls.getUrlWithParams(url, params);
        return new CustomRequest(Method.GET, getUrl, params, listener, errorListener);
    }

    /**
     * The params given to the constructor. Volley form-encodes them as the body of a POST or PUT;
     * a null value in them fails the request.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * Declared without AuthFailureError, so callers and overrides need no try.
     */
    @Override
    public Map<String, String> getHeaders() {
        return buildHeaders(getParams());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * Headers shared with CustomJsonRequest: the token only when there is a session. The signature
     * is Urls.getSignature of the params, without the line break Base64 ends it with, which a
     * header value can't carry.
     */
    static Map<String, String> buildHeaders(Map<String, ?> params) {
        Map<String, String> headers = new HashMap<String, String>();
        if (UserSession.getToken() != null) {
            headers.put("token", UserSession.getToken());
        }
        headers.put("platform", "android");
        headers.put("app_version", String.valueOf(MyApplication.versionCode));
        headers.put("signature", Urls.getSignature(Urls.getEncodedStringFromParams(params)).trim());
        return headers;
    }
}
