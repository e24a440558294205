/*
 * Fetches the payment methods available to the user with a GET request whose parameters come from
 * the email, name and phone stored in UserSession. execute() builds the request, stores it in the
 * request field and queues it. cancel() can then abort it, and has an effect only after execute()
 * has run. Success and error both reach the callback through fireCallBack as a JSONObject with a
 * success flag: the server reply, or a new empty object respectively.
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

public class RequestGetPaymentMethods {
	JsonCallback listener;
	String tokenKey = "token";
	String platformKey = "platform";
	String successKey = "success";
	String phoneKey = "phone";
	String nameKey = "name";
	String emailKey = "email";
	String url;
	/**
	 * Set by execute() and read by cancel(). A second execute() replaces it, so cancel() only
	 * reaches the latest request.
	 */
	CustomRequest request;

	public RequestGetPaymentMethods(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		MyApplication.logMessage("RequestGetPaymentMethods::fireCallBack()" + " object = " + object);
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/payment-methods/get";
	}

	public void execute() {
		MyApplication.logMessage("RequestGetPaymentMethods::execute()" + " url = " + url);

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
		MyApplication.getInstance().addToRequestQueue(request, "RequestGetPaymentMethods");
	}

	/**
	 * Before execute() there is nothing to cancel, so the call only logs. A Volley request
	 * cancelled before its response is delivered gets no callback, so the listener may then never
	 * fire.
	 */
	public void cancel() {
		if (request != null) {
			MyApplication.logMessage("RequestGetPaymentMethods::cancel()" + " cancelling request");
			request.cancel();
		} else {
			MyApplication.logMessage("RequestGetPaymentMethods::cancel()" + " request is null, can't cancel");
		}
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// Each field is sent only when it is non-null and non-empty. A session with just a phone
		// produces a single phone entry, and a session with no details at all leaves the map
		// empty.
		if (UserSession.getUserEmail() != null && UserSession.getUserEmail().length() > 0) {
			param.put(emailKey, UserSession.getUserEmail());
		}
		if (UserSession.getUserName() != null && UserSession.getUserName().length() > 0) {
			param.put(nameKey, UserSession.getUserName());
		}
		if (UserSession.getUserPhone() != null && UserSession.getUserPhone().length() > 0) {
			param.put(phoneKey, UserSession.getUserPhone());
		}
		MyApplication.logMessage("RequestGetPaymentMethods::CustomRequest::getParams()" + " param = \n\t" + param.toString());
		return param;
	}
}
