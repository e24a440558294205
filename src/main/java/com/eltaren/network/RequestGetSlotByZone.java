/*
 * Asks the server for delivery slots that match the cart, posting Cart.toJson() as the JSON body
 * to the slot endpoint. execute() reads the cart, sends it through a CustomJsonRequest and queues
 * it. Both outcomes go through fireCallBack with a success flag set, carrying either the server
 * reply or a new empty object.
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

public class RequestGetSlotByZone {
	JsonCallback listener;
	String url;

	public RequestGetSlotByZone(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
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
		return "https://base.mealapp.example/v2/slot/get-by-zone-and-threshold-and-vendor";
	}

	public void execute() {
		// The body is built at execute() time, so the slots returned match the cart as it stands
		// at that moment.
		JSONObject json = Cart.toJson();
		MyApplication.logMessage("RequestApplyCoupon::execute()" + " " + url);
		MyApplication.logMessage("RequestApplyCoupon::execute()" + " json = " + json);
		CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JsonResponseUtils.withSuccessFlag(response, true);
				fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This local json shadows the request body variable. On error the callback
				// receives only an object with the false flag, not the cart that was sent.
				JSONObject json = new JSONObject();
				JsonResponseUtils.withSuccessFlag(json, false);
				fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "RequestGetSlotByZone");
	}
}
