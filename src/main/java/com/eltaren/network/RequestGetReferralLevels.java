/*
 * Fetches the referral reward levels for one locality with a GET request and passes the result to
 * a JsonCallback. The constructor stores the locality id, getParams() turns it into the only query
 * parameter, and execute() queues the request. On success the server reply is forwarded unchanged;
 * on error a new empty object flagged unsuccessful is forwarded.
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

public class RequestGetReferralLevels {
	JsonCallback listener;
	String platformKey = "platform";
	String successKey = "success";
	String url, localityId;

	public RequestGetReferralLevels(String localityId, JsonCallback listener) {
		this.listener = listener;
		this.localityId = localityId;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/coupon/referral-levels";
	}

	private Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// The id is added as given, with no null or empty check, so the caller has to supply a
		// usable locality id.
		param.put("locality_id", localityId);
		return param;

	}

	public void execute() {
		MyApplication.logMessage("RequestGetReferral::execute()" + " url = " + url);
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
				fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
	}
}
