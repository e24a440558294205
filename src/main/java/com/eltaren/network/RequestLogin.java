/*
 * Logs a user in by POSTing phone, password, app version and platform as a parameter map to the
 * login endpoint, then hands the reply to a JsonCallback. The constructor stores the credentials.
 * execute() calls getParams(), builds a POST CustomRequest and queues it. Both outcomes pass
 * through addSuccessParam, which adds a string "success" only when it is absent, and then through
 * fireCallBack. The callback therefore receives the server reply, or an empty object flagged
 * "false".
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestLogin {
	JsonCallback listener;
	String platformKey = "platform";
	String phoneKey = "phone";
	String passwordKey = "password";
	String appVersionKey = "app_version";
	String successKey = "success";
	String url;
	String phone, password;

	public RequestLogin(String phone, String password, JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
		this.phone = phone;
		this.password = password;
	}

	/**
	 * Logs the object before and after the change. A success value already present in the reply is
	 * kept, so a server "false" survives even though the HTTP call itself succeeded.
	 */
	private JSONObject addSuccessParam(JSONObject object, boolean success) {
		MyApplication.logMessage("RequestLogin::addSuccessParamIfNotExists(" + object + ", " + success + ")");
		if (!object.has(successKey)) {
			try {
				object.put(successKey, success + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyApplication.logMessage("RequestLogin::addSuccessParamIfNotExists()" + " " + " output = " + object);
		return object;
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestLogin::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/user/login";
	}

	public void execute() {
		MyApplication.logMessage("RequestLogin::execute()" + " " + url);
		CustomRequest request = new CustomRequest(Request.Method.POST, url, getParams(), new Response.Listener<JSONObject>() {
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
		try {
			// versionCode becomes a string through concatenation with "", so for example 42 is
			// sent as "42".
			param.put(appVersionKey, MyApplication.versionCode + "");
			param.put(platformKey, "android");
			param.put(passwordKey, password);
			param.put(phoneKey, phone);

			// The password is masked so it never reaches the log.
			Map<String, String> loggedParam = new HashMap<String, String>(param);
			// A copy is masked instead of param itself, so the real password still reaches the
			// server while the log shows ****.
			loggedParam.put(passwordKey, "****");
			MyApplication.logMessage("RequestLogin::CustomRequest::getParams()" + " para = \n\t" + loggedParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
}
