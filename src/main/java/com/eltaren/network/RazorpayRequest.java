/*
 * Reports a Razorpay payment to the backend with a POST request. The constructor stores the
 * payment fields and fixes the endpoint: one when money is added and an order placed, another for
 * a plain payment. execute posts the parameters from getParams through the app's shared request
 * queue. Success and failure both reach the listener as a JSONObject marked with a success flag
 * through JsonResponseUtils.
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

public class RazorpayRequest {
	String txnId;
	String paymentId;
	String orderId;
	float totalAmount;
	float amount;
	boolean addMoney;
	JsonCallback listener;
	String url;
	
	public RazorpayRequest(String txnId, String paymentId, float totalAmount,
			float amount, boolean addMoney, String orderId,  JsonCallback listener) {
		super();
		this.txnId = txnId;
		this.paymentId = paymentId;
		this.totalAmount = totalAmount;
		this.amount = amount;
		this.orderId = orderId;
		this.addMoney = addMoney;
		this.listener = listener;
		// buildUrl reads addMoney, so this must stay after that field is assigned; otherwise the
		// plain payment endpoint would always be picked.
		this.url = buildUrl();
	}


	/**
	 * A null result is passed on without logging, and a null listener makes this a no-op.
	 */
	private void deliver(JSONObject result) {
		if(result != null ){
			MyApplication.logMessage("RequestLogin::fireCallBack() object = \n\t" +result.toString());
		}
		if (listener != null) {
			listener.onResponse(result);
		}
	}


	
	private String buildUrl() { 
		String url;
		if ( addMoney ) {
			url = "https://base.foodorders.example/v2/razorpay/add-money-and-order";
		} else {
			url = "https://base.foodorders.example/v2/razorpay/pay";
		}
		return url;
	}

	public void execute() {
		MyApplication.logMessage("RequestLogin::execute() " + url);
		CustomRequest request = new CustomRequest(Request.Method.POST, url,
				getParams(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The server's response is marked successful before it is passed on.
						JsonResponseUtils.withSuccessFlag(response, true);
						deliver(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The VolleyError details are dropped; the listener gets a new object
						// carrying only a false success flag.
						JSONObject obj = new JSONObject();
						JsonResponseUtils.withSuccessFlag(obj, false);
						deliver(obj);
					}
				});
		// The request is queued on the application-wide queue, so the callbacks run whenever the
		// request completes, not inside execute.
		MyApplication.getInstance().addToRequestQueue(request, "FAQ request");
	}

	/**
	 * Builds the request parameters; the payment id is only sent when present.
	 *
	 * @return HashMap key/value pairs
	 */
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		// Amounts are sent as float text, for example 150.5f as "150.5" and 100f as "100.0".
		params.put("amount", String.valueOf(amount));
		params.put("yum_txn_id", txnId);
		params.put("order_id", orderId);
		params.put("total_amount", String.valueOf(totalAmount));
		
		if ( !CommonUtilities.isNullOrEmpty(paymentId) ) {
			params.put("razorpay_payment_id", paymentId);
		}
		MyApplication.logMessage("RequestLogin::CustomRequest::getParams() para = " + params);
		return params;            
	}

}
