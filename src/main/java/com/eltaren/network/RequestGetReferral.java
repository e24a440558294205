/*
 * Asks the server for the user's referral status with a parameterless GET and passes the reply to
 * a JsonCallback. execute() queues the request. The success path forwards the server reply as it
 * is, while the error path sends a new empty object marked unsuccessful through JsonResponseUtils.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class RequestGetReferral {
	JsonCallback listener;
	String platformKey = "platform";
	String successKey = "success";
	String url;

	public RequestGetReferral(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
	}

	/**
	 * Does nothing when no listener is set, and logs nothing in either case.
	 */
	private void fireCallBack(JSONObject object) {
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/coupon/referral-status";
	}

	public void execute() {
		MyApplication.logMessage("RequestGetReferral::execute()" + " url = " + url);
		CustomRequest request = CustomRequest.newGetRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the callback gets an empty object flagged false, so callers must not
				// expect referral fields in it.
				JSONObject json = new JSONObject();
				JsonResponseUtils.withSuccessFlag(json, false);
				fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
	}
}
