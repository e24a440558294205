/*
 * Adds money to the user's YumCash wallet by POSTing the transaction id, the amounts and, when
 * present, the Razorpay payment id to the add-money endpoint. The constructor stores these values.
 * execute() builds the parameter map through getParams(), sends it in a POST CustomRequest and
 * queues it. Both outcomes go through fireCallBack with a success flag set, carrying the server
 * reply, or a new empty object on error.
 */
package com.eltaren.network;

import com.android.volley.Request;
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

public class RequestPostAddYumCash {
	JsonCallback listener;
	String url;
	String yumTxnId, paymentId;
	/**
	 * Whole-number amounts. Both are sent as decimal strings, and no relation between them is
	 * checked here.
	 */
	int totalAmount, amount;

	public RequestPostAddYumCash(String yumTxnId, String paymentId, int totalAmount, int amount, JsonCallback listener) {
		this.yumTxnId = yumTxnId;
		this.paymentId = paymentId;
		this.totalAmount = totalAmount;
		this.amount = amount;

		this.listener = listener;
		url = getUrl();
	}

	private void fireCallBack(JSONObject object) {
		if (object != null) {
			MyApplication.logMessage("RequestPostAddYumCash::fireCallBack()" + " object = \n\t" + object.toString());
		}
		if (listener != null) {
			listener.onResponse(object);
		}
	}

	private String getUrl() {
		return "https://base.mealapp.example/v2/razorpay/add-money";
	}

	public void execute() {
		MyApplication.logMessage("RequestPostAddYumCash::execute()" + " " + url);
		CustomRequest request = new CustomRequest(Request.Method.POST, url, getParams(), new Response.Listener<JSONObject>() {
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
		MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
	}

	protected Map<String, String> getParams() {
		Map<String, String> param = new HashMap<String, String>();
		// The integers become plain strings: amount 150 and totalAmount 200, for example, are sent
		// as "150" and "200".
		param.put("amount", String.valueOf(amount));
		param.put("yum_txn_id", yumTxnId);
		param.put("total_amount", String.valueOf(totalAmount));
		// The payment id is optional: a null or empty id leaves razorpay_payment_id out entirely,
		// while yum_txn_id is always put, even when null.
		if (!CommonUtilities.isNullOrEmpty(paymentId)) {
			param.put("razorpay_payment_id", paymentId);
		}
		MyApplication.logMessage("RequestPostAddYumCash::getParams()" + " para = " + param);
		return param;
	}
}
