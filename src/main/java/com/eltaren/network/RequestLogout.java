/*
 * Logs the current user out with a parameterless GET to the logout endpoint and reports the
 * outcome to a JsonCallback. execute() queues the request. Both outcomes pass through
 * addSuccessParam and fireCallBack, so the callback gets the server reply or a new empty object,
 * each with a "success" string added when it was missing.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogout {
	JsonCallback listener;
	String tokenKey = "token";
	String platformKey = "platform";
	String successKey = "success";
	String phoneKey = "phone";
	String nameKey = "name";
	String emailKey = "email";
	String url;

	public RequestLogout(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
	}

	/**
	 * Fills in success only when it is missing. For example, an empty error object becomes
	 * {"success":"false"}, while a reply that already holds success is left alone.
	 */
	private JSONObject addSuccessParam(JSONObject object, boolean success) {
		if (!object.has(successKey)) {
			try {
				object.put(successKey, success + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestLogouteUser::fireCallBack()" + " object =" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/user/logout";
	}

	public void execute() {
		MyApplication.logWithLevel("RequestLogouteUser::execute()" + " " + url, 1);
		// No parameters are passed; this class adds nothing user-specific to the request.
		CustomRequest request = CustomRequest.newGetRequest(url, null, new Response.Listener<JSONObject>() {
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
		MyApplication.getInstance().addToRequestQueue(request, "RequestLogouteUser");
	}
}
