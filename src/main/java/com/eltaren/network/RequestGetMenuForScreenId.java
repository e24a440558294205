/*
 * Posts the current cart, serialized by Cart.toJson(), to the add-ons endpoint and hands the reply
 * to the caller's JsonCallback. execute() builds a CustomJsonRequest and queues it on the
 * application's request queue. Both the success and error listeners lead into fireCallBack, so the
 * callback gets a JSONObject marked with a success flag: either the server's reply, or a new empty
 * object when the call fails.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.Cart;
import com.eltaren.utilities.CustomJsonRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class RequestGetMenuForScreenId {
	JsonCallback listener;
	String url;
	String screenId;

	public RequestGetMenuForScreenId(String screenId, JsonCallback listener) {
		this.listener = listener;
		this.screenId = screenId;
		url = getUrl();
	}

	/**
	 * Logs only a non-null object but still forwards null to the listener; when no listener is
	 * set, the result is discarded.
	 */
	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestGetMenuForScreenId::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/get-addons";
	}

	public void execute() {
		// The cart is read when execute() runs, not when the object is built, so cart edits made
		// between construction and execute() are included in the body.
		JSONObject json = Cart.toJson();
		MyApplication.logMessage("RequestGetMenuForScreenId::execute()" + " " + url);
		MyApplication.logMessage("RequestGetMenuForScreenId::execute()" + " json = " + json);
		CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Flagging the reply lets callers check one success key whether the call went
				// through or failed.
				JsonResponseUtils.withSuccessFlag(response, true); 
				RequestGetMenuForScreenId.this.fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error details in the VolleyError are dropped; the callback receives a new
				// empty object that carries only the false flag.
				JSONObject json = new JSONObject();
				JsonResponseUtils.withSuccessFlag(json, false);
				RequestGetMenuForScreenId.this.fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "RequestGetMenuForScreenId");
	}
}
