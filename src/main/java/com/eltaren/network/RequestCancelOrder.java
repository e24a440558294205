/*
 * Asks the server to cancel one order and reports the result back onto that Order object, and
 * optionally to a ValueCallback. cancel stores the order and calls sendRequest, which queues a
 * POST whose form fields come from an overridden getParams. On a reply the code picks a message,
 * stores it on the order and tells the order whether the cancel succeeded. On a connection failure
 * it also shows a retry view in the host DrawerActivity, and that view can call cancel again. The
 * order field is shared by both listeners and the retry handler.
 */
package com.eltaren.network;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.models.Order;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestCancelOrder {

    String phone;
    String token;
    String clientId;

    Order order;
    String url = "https://api.mealorders.example/v2/cancel-order";

    /**
     * Both constructors cast the given Context to this type, so any other Context throws
     * ClassCastException; only the error path uses it, to show the retry view.
     */
    DrawerActivity activity;

    String cancelReason = null;

    /**
     * Stays null with the one-argument constructor, and then only the Order object learns the
     * result.
     */
    ValueCallback<JSONObject> callback = null;

    public RequestCancelOrder(Context context) {
        this.activity = (DrawerActivity) context;
    }

    public RequestCancelOrder(Context context, ValueCallback<JSONObject> callback) {
        this.callback = callback;
        this.activity = (DrawerActivity) context;
    }

    /**
     * orderId is final so the anonymous getParams can capture it. The order itself is read from
     * the field when the reply arrives, so it is the one passed to the latest cancel call.
     */
    private void sendRequest(String url, final String orderId) {
        MyApplication.logMessage("RequestCancelOrder::cancelOrder( "
                + orderId + " ) url : " + url);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            MyApplication.logMessage("RequestCancelOrder::jsObjRequest::onResponse()"
                                    + " Volley cancel order Response is null");
                            order.onCancelled(false);
                        } else {// if response != null
                            MyApplication.logMessage("RequestCancelOrder::jsObjRequest::onResponse()"
                                    + " Volley cancel order response is : " + response.toString());

                            // A missing success key counts as a failure.
                            boolean success = response.optBoolean("success", false);

                            String info = null;

                            // The server's own message is taken from data.message when present;
                            // optString gives an empty string for a missing key.
                            JSONObject resp = response.optJSONObject("data");
                            if(resp != null) {
                                info = resp.optString("message");
                            }

                            // fall back to a default message when the server sent none
                            if(CommonUtilities.isNullOrEmpty(info)) {
                                // Example: {"success":true,"data":{}} yields an empty message, so
                                // info becomes "Order cancelled".
                                if(success) {
                                    info = "Order cancelled";
                                } else {
                                    info = "Couldn't cancel order";
                                }
                            }

                            order.setReason(info);
                            order.onCancelledWithReason(success, info);
                        } // end if


                        // Runs after the order has been updated, for both a null and a non-null
                        // reply. The error path never reaches it, so the callback hears only of
                        // replies.
                        fireCallBack(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyApplication.logMessage("Cancel order volley error: " + error);

                        // Only connection-level failures offer a retry; timeouts and server errors
                        // go straight to the failure handling below.
                        if (error instanceof com.android.volley.NetworkError || error instanceof com.android.volley.NoConnectionError) {
                            activity.showRetryView(MyApplication.serverUnreachableMessage,
                                    MyApplication.retryMessage,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // With no network, the click does nothing.
                                            if(MyApplication.isNetworkAvailable()) {
                                                activity.hideLoadingOverlay();
                                                if (order.getProgressDialog() != null) {
                                                    order.getProgressDialog().show();
                                                }
                                                // The retry sends this request again, with its
                                                // callback and cancel reason.
                                                RequestCancelOrder.this.cancel(order);
                                            }
                                        }
                                    });
                        } // end if

                        order.setReason("Couldn't cancel order"); // the screen toasts the reason, which this path never set (null)
                        // Runs for every error, including those that have just shown the retry
                        // view, so the order is told of the failure before any retry.
                        order.onCancelled(false);

                    } // end onErrorResponse()
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // important step : add params for the request
                params.put("order_id", orderId);
                // cancelReason is read only when Volley asks for params, so set it before calling
                // cancel(). Without one none is sent (a null value would fail the request).
                if (cancelReason != null) params.put("cancel_reason", cancelReason);
                MyApplication.logMessage("RequestCancelOrder::jsObjRequest::getParams() "+params);
                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "Cancel order request");

    }

    private void fireCallBack(JSONObject response) {
        if(callback != null) {
            callback.onValue(response);
        } // end if
    }

    /**
     * The order must be stored before sending, because both listeners and the retry handler read
     * the field and not this argument.
     */
    public void cancel(Order order) {
        this.order = order;

        phone = UserSession.getUserPhone();
        token = UserSession.getToken();
        clientId = MyApplication.getAppDeviceId();

        sendRequest(url, order.orderId);

    } // end method cancel()

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
}
