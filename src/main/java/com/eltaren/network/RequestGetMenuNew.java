/*
 * Fetches the menu across all vendors with a GET request whose parameters locate the user either
 * by locality id or by coordinates. The constructor stores the location and fixes the URL.
 * execute() calls getParams() to build the parameters, creates the request through
 * CustomRequest.newGetRequest, keeps it in the request field and queues it. Both outcomes pass
 * through fireCallBack, which logs and forwards a JSONObject with a success flag: the server's
 * reply on success, or a new empty object on error.
 */
package com.eltaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.JsonResponseUtils;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestGetMenuNew {
	JsonCallback listener;
	String url;
	CustomRequest request;
	double latitude, longitude;
	String localityId;
	/**
	 * Parameter names sent to the server; renaming them changes what the endpoint receives.
	 */
	String localityIdKey = "locality_id";
	String latitudeKey = "latitude";
	String longitudeKey = "longitude";

	public RequestGetMenuNew(String localityId, double latitude, double longitude, JsonCallback listener) {
		this.listener = listener;
		this.latitude = latitude;
		this.longitude = longitude;
		this.localityId = localityId;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		MyApplication.logMessage("RequestGetMenuNew::fireCallBack()" + " object = " + object);
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/get-menu-all-vendors";
	}

	public void execute() {
		MyApplication.logMessage("RequestGetMenuNew::execute()" + " url = " + url);
		request = CustomRequest.newGetRequest(url, getParams(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JsonResponseUtils.withSuccessFlag(response, true);
				RequestGetMenuNew.this.fireCallBack(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				JSONObject json = new JSONObject();
				JsonResponseUtils.withSuccessFlag(json, false);
				RequestGetMenuNew.this.fireCallBack(json);
			}
		});
		MyApplication.getInstance().addToRequestQueue(request, "RequestGetMenuNew");
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// A non-empty locality id takes precedence, and the coordinates are then not sent at all.
		// Only a null or empty id sends latitude and longitude. For example, localityId "" with
		// 12.5 and 77.25 yields latitude=12.5 and longitude=77.25.
		if (!CommonUtilities.isNullOrEmpty(localityId)) {
			param.put(localityIdKey, localityId);
		} else {
			// The coordinates are sent whatever their value, so coordinates left at zero go out as
			// "0.0".
			param.put(latitudeKey, String.valueOf(latitude));
			param.put(longitudeKey, String.valueOf(longitude));
		}
		MyApplication.logMessage("RequestGetMenuNew::CustomRequest::getParams()" + " param = \n\t" + param.toString());
		return param;
	}
}
