/*
 * Requests the offers dialog content for the locality currently selected in YumistCart with a GET
 * request, and passes the reply to a JsonCallback. execute() builds the parameters from that
 * selection at call time, queues the request, and routes both success and error into fireCallBack.
 * The success path passes the server reply through untouched, so any success flag in it comes only
 * from the server.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.customViews.YumistCart;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestGetOffers {
	JsonCallback listener;
	String platformKey = "platform";
	String successKey = "success";
	String url, localityIdKey = "locality_id";

	public RequestGetOffers(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		MyApplication.logMessage("RequestGetOffers::fireCallBack()" + " calling callback now | response = " + object);
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/dialog/get-offers";
	}

	public void execute() {
		MyApplication.logWithLevel("RequestGetOffers::execute()" + " " + url, 1);
		CustomRequest request = CustomRequest.newGetRequest(url, getParams(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				JSONObject json = new JSONObject();
				JsonResponseUtils.withSuccessFlag(json, false);
				// When no listener is set, the error path neither logs nor delivers anything.
				if (listener != null) {
					fireCallBack(json);
				}
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "Offers request");
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// If getSelectedLocality() throws, or returns null so that the .id access throws, the
		// exception is caught. The request then goes out without locality_id.
		try {
			param.put(localityIdKey, YumistCart.getSelectedLocality().id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
}
