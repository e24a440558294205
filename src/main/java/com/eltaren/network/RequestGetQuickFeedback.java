/*
 * Requests the quick-feedback dialog content with a GET whose parameters describe where the user
 * is and who they are. The constructor stores the locality and zone ids. execute() reads them
 * through getParams(), together with the user id from UserSession, then queues the request. Both
 * outcomes go through addSuccessParam and fireCallBack, so the callback receives the reply or an
 * empty object, each with a "success" string added when the key was missing.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestGetQuickFeedback {
	JsonCallback listener;
	String platformKey = "platform";
	String successKey = "success";
	String zoneId;
	String url;
	String appVersionKey = "app_version";
	String tokenKey = "token";
	String localityId;

	public RequestGetQuickFeedback(String localityId, String zoneId, JsonCallback listener) {
		this.listener = listener;

		// getUrl() reads no fields, so computing the URL before the ids are assigned has no effect
		// on it.
		url = getUrl();
		this.zoneId = zoneId;
		this.localityId = localityId;
	}

	/**
	 * Leaves any existing success value untouched; otherwise it stores "true" or "false" as a
	 * string, not as a JSON boolean.
	 */
	private JSONObject addSuccessParam(JSONObject object, boolean success) {
		if (!object.has(successKey)) {
			try {
				object.put(successKey, success + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestGetQuickFeedback::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {

		return "https://base.mealapp.example/v2/dialog/get";
	}

	public void execute() {
		MyApplication.logMessage("RequestGetQuickFeedback::execute()" + " " + url);
		CustomRequest request = CustomRequest.newGetRequest(url, getParams(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				addSuccessParam(response, true);
				fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				JSONObject json = new JSONObject();
				addSuccessParam(json, false);
				fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// Each id is optional and is included only when non-empty. For example, localityId "L1",
		// zoneId null and an unverified user send just locality_id=L1.
		if (!CommonUtilities.isNullOrEmpty(localityId)) {
			param.put("locality_id", localityId);
		}
		if (!CommonUtilities.isNullOrEmpty(zoneId)) {
			param.put("zone_id", zoneId);
		}
		// The user id is attached only for a verified session; otherwise the request carries no
		// user identity of its own.
		if (UserSession.isUserVerified()) {
			param.put("user_id", UserSession.getUserId());
		}
		MyApplication.logMessage("RequestGetQuickFeedback::CustomRequest::getParams()" + " para = \n\t" + param);
		return param;
	}

}
