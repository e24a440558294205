// Stand-in for the Razorpay Checkout SDK's PaymentResultListener (not served by any registry here): the activity that opens a Checkout gets its answer through it.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
