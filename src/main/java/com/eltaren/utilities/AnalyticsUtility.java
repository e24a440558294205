package com.eltaren.utilities;

import android.content.Context;

import com.eltaren.models.Cart;
import com.eltaren.yumist.MyApplication;

public class AnalyticsUtility {
    private static boolean initialized = false;
    private static com.google.android.gms.analytics.c analytics;
    private static com.google.android.gms.analytics.g tracker;
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context;
        analytics = com.google.android.gms.analytics.c.a(context);
        analytics.a(1800);
        tracker = analytics.a(MyApplication.getGaTrackingId());
        // Set last, so the guard only passes once the tracker is assigned.
        initialized = true;
    }

    public static void recordPurchase(String transactionId, double totalAmount, String paymentMethod)
    {
        MyApplication.logMessage("AnalyticsUtility::recordPurchase()");
        if(!isInitialized())
        {
            MyApplication.logMessage("AnalyticsUtility::recordPurchase() you need to call init(Context) first");
            // Purchases recorded before init are dropped, with only a log line.
            return;
        }

        // Tax is read from Cart at call time rather than passed in.
        tracker.a(new com.google.android.gms.analytics.d.e()
                .a(transactionId)
                .a(totalAmount)
                .b(Cart.getTotalTax())
                .a("payment_method", paymentMethod)
                .b("INR")
                .a());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
