/*
 * Holds one static analytics tracker for the whole app and sends purchase transactions through it.
 * init(Context) must run before recordPurchase. Until then recordPurchase only logs a warning and
 * drops the hit. init stores the context, sets up the analytics instance and creates the tracker
 * from the application's tracking id.
 */
package com.eltaren.utilities;

import android.content.Context;

import com.eltaren.models.Cart;
import com.eltaren.yumist.MyApplication;

public class AnalyticsUtility {
    private static boolean initialized = false;
    private static com.google.android.gms.analytics.GoogleAnalytics analytics;
    private static com.google.android.gms.analytics.Tracker tracker;
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context;
        analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        // Hits are batched on the device and dispatched every 1800 seconds rather than one by one.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(MyApplication.getGaTrackingId());
        initialized = true;
    }

    public static void recordPurchase(String transactionId, double totalAmount, String paymentMethod)
    {
        MyApplication.logMessage("AnalyticsUtility::recordPurchase()");
        // This guard prevents a null tracker from being used when init was never called.
        if(!isInitialized())
        {
            MyApplication.logMessage("AnalyticsUtility::recordPurchase() you need to call init(Context) first");
            return;
        }

        // Revenue is the caller's total, tax is read from the cart at send time, and the currency
        // is always INR.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.TransactionBuilder()
                .setTransactionId(transactionId)
                .setRevenue(totalAmount)
                .setTax(Cart.getTotalTax())
                .set("payment_method", paymentMethod)
                .setCurrencyCode("INR")
                .build());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
