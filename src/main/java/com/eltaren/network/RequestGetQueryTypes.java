/*
 * Loads the list of contact-us talk options with a GET request and returns the result through a
 * JsonCallback. execute() queues the request. Both listeners pass their object through
 * addSuccessParam and then fireCallBack, so the callback gets the reply, or an empty object, with
 * a "success" entry added if it was missing.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetQueryTypes {
	JsonCallback listener;
	String url;

	public RequestGetQueryTypes(JsonCallback listener) {
		this.listener = listener;
		url = getUrl();
	}

	/**
	 * Adds "success" as the string "true" or "false", and only when the key is absent, so a value
	 * sent by the server is kept. For example, a reply {"success":"false"} stays "false" even on
	 * the success path. The object must be non-null, because has() is called on it directly.
	 */
	private JSONObject addSuccessParam(JSONObject object, boolean success) {
		if (!object.has("success")) {
			try {
				object.put("success", success + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestGetQueryTypes::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/contactus/get-talk-options";
	}

	public void execute() {
		MyApplication.logWithLevel("RequestGetQueryTypes::execute()" + " " + url, 1);
		// No parameters are passed for this endpoint.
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
		MyApplication.getInstance().addToRequestQueue(request, "Get query types request");
	}
}
