// Stand-in for the Razorpay Checkout SDK (not served by any registry here): no payment is taken; open() answers the activity "not paid", unless a test called answerPaidOnce before it.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {
    private static final String TAG = "Checkout";
    private static final int NOT_PAID_CODE = 0;
    private static final String NOT_PAID_MESSAGE = "Payment not made: no payment service here";

    private static String nextPaymentId;
    private static JSONObject lastOptions;

    public Checkout() {
    }

    /**
     * The image is ignored because no checkout screen is drawn, whereas Razorpay shows it as the
     * merchant logo.
     */
    public void setImage(int drawableResId) {
    }

    /**
     * Answers on the main looper, through the activity's PaymentResultListener: onPaymentError by
     * default, onPaymentSuccess once after answerPaidOnce.
     */
    public void open(final Activity activity, JSONObject options) {
        final String paymentId;
        synchronized (Checkout.class) {
            lastOptions = options;
            paymentId = nextPaymentId;
            nextPaymentId = null;
        }
        // No checkout screen opens and the options are only recorded. The answer is posted to the
        // main looper, so it arrives after open() returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) {
                    Log.w(TAG, "open: the activity is no PaymentResultListener, no answer given");
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId);
                } else {
                    listener.onPaymentError(NOT_PAID_CODE, NOT_PAID_MESSAGE);
                }
            }
        });
    }

    /** For tests: the next open() answers onPaymentSuccess(paymentId), once. */
    public static synchronized void answerPaidOnce(String paymentId) {
        nextPaymentId = paymentId;
    }

    /** For tests: the options given to the last open(), null before any. */
    public static synchronized JSONObject getLastOptions() {
        return lastOptions;
    }
}
