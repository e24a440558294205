/*
 * Places an order by POSTing a caller-built JSON order to the place-order endpoint and passes the
 * reply to a JsonCallback. The constructor only stores the order; execute() sends it as the body
 * of a CustomJsonRequest and queues it. On success the server reply is forwarded as it is. On
 * error a new empty object flagged unsuccessful is forwarded instead.
 */
package com.eltaren.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomJsonRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class RequestPlaceOrder {
	JsonCallback listener;
	String platformKey = "platform";
	String successKey = "success";
	String url;
	JSONObject order;

	public RequestPlaceOrder(JSONObject order, JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
		// The order is held by reference, so any changes made to that object before execute() are
		// included in what is sent.
		this.order = order;
	}

	private void fireCallBack(JSONObject object) {
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/place-order";
	}

	public void execute() {
		MyApplication.logMessage("RequestPlaceOrder::execute()" + " url = " + url);
		CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, order, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// No success flag is added here, so the callback has to read the outcome from the
				// server's own fields.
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
		MyApplication.getInstance().addToRequestQueue(request, "RequestPlaceOrder");
	}

}
