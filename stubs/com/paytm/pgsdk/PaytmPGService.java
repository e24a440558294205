// Stand-in for the Paytm PG SDK's PaytmPGService (not served by any registry here): no payment is taken; a transaction answers onTransactionFailure, unless a test called answerPaidOnce before it.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static final String NOT_PAID_MESSAGE = "Payment not made: no payment service here";

    private static String nextTransactionId;
    private static PaytmOrder lastOrder;

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * The merchant and certificate are ignored, and no checksum is fetched or checked, unlike in
     * the SDK.
     */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
        synchronized (PaytmPGService.class) {
            lastOrder = order;
        }
    }

    /**
     * Answers on the main looper: onTransactionFailure by default, onTransactionSuccess once after
     * answerPaidOnce. The response bundle carries ORDERID and STATUS (and TXNID, TXNAMOUNT when paid).
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final String transactionId;
        synchronized (PaytmPGService.class) {
            transactionId = nextTransactionId;
            nextTransactionId = null;
        }
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDERID", order.getParams().get("ORDER_ID"));
        }
        if (transactionId != null) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("TXNID", transactionId);
            if (order != null) {
                response.putString("TXNAMOUNT", order.getParams().get("TXN_AMOUNT"));
            }
        } else {
            response.putString("STATUS", "TXN_FAILURE");
        }
        // No payment page opens and the flags and context are ignored. The answer is posted to the
        // main looper, so it arrives only after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (transactionId != null) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure(NOT_PAID_MESSAGE, response);
                }
            }
        });
    }

    /** For tests: the next transaction answers onTransactionSuccess with this TXNID, once. */
    public static synchronized void answerPaidOnce(String transactionId) {
        nextTransactionId = transactionId;
    }

    /** For tests: the order given to the last initialize(), null before any. */
    public static synchronized PaytmOrder getLastOrder() {
        return lastOrder;
    }
}
