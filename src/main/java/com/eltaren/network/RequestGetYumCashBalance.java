/*
 * Fetches the user's YumCash balance with a GET request that identifies the user by stored email,
 * name and phone and names the calling screen. The constructor stores the screen and sets the URL.
 * execute() builds the parameters through getParams(), keeps the request in a field and queues it,
 * and cancel() can abort it afterwards. Success and error both go through fireCallBack, which logs
 * and forwards a JSONObject with a success flag: the server reply, or a new empty object on
 * failure.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestGetYumCashBalance {
	JsonCallback listener;
	String tokenKey = "token";
	String platformKey = "platform";
	String successKey = "success";
	String phoneKey = "phone";
	String nameKey = "name";
	String emailKey = "email";
	String screenKey = "screen";
	/**
	 * screen is sent unchanged as the screen parameter.
	 */
	String url, screen;
	CustomRequest request;

	public RequestGetYumCashBalance(String screen, JsonCallback listener) {
		this.listener = listener;
		this.screen = screen;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestGetYumCashBalance::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	/**
	 * Besides returning the URL, this writes it into the url field, so the constructor's
	 * assignment stores the same value again.
	 */
	private String getUrl() {
		url = "https://base.mealapp.example/v2/yumcash/get";
		return url;
	}

	/**
	 * Has an effect only after execute() has stored a request; otherwise it just logs. A later
	 * execute() replaces the stored request.
	 */
	public void cancel() {
		if (request != null) {
			MyApplication.logMessage("RequestGetYumCashBalance::cancel()" + " cancelling request");
			request.cancel();
		} else {
			MyApplication.logMessage("RequestGetYumCashBalance::cancel()" + " request is null, can't cancel");
		}
	}

	public void execute() {
		MyApplication.logMessage("RequestGetYumCashBalance::execute()" + " url = " + url);

		request = CustomRequest.newGetRequest(url, getParams(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JsonResponseUtils.withSuccessFlag(response, true);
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
		MyApplication.getInstance().addToRequestQueue(request, "RequestGetYumCashBalance");
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// Email, name and phone are each included only if non-null and non-empty. For example, a
		// session with email and phone but no name sends email, phone and screen.
		if (UserSession.getUserEmail() != null && UserSession.getUserEmail().length() > 0) {
			param.put(emailKey, UserSession.getUserEmail());
		}
		if (UserSession.getUserName() != null && UserSession.getUserName().length() > 0) {
			param.put(nameKey, UserSession.getUserName());
		}
		if (UserSession.getUserPhone() != null && UserSession.getUserPhone().length() > 0) {
			param.put(phoneKey, UserSession.getUserPhone());
		}
		// screen is added unconditionally, even when null, unlike the session fields above.
		param.put(screenKey, screen);
		MyApplication.logMessage("RequestGetYumCashBalance::CustomRequest::getParams()" + " param = \n\t" + param.toString());
		return param;
	}
}
