/*
 * Static wrappers that send checkout, add-to-cart, registration, purchase and coupon events
 * through one shared Facebook AppEventsLogger. init must run before any log method, because each
 * of them calls the static logger directly. Checkout and purchase amounts carry the "INR" currency
 * code.
 */
package com.eltaren.yumist;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEventLogger {
    private static AppEventsLogger logger;

    public static void init(){
        logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
    }

    public static void logCheckout(double value,
                                   String methodName,
                                   String itemCategory){
        Bundle params = new Bundle();
        params.putString("payment_method",methodName);
        params.putString("transaction_type",itemCategory);
        params.putString("fb_currency","INR");
        logger.logEvent("fb_mobile_initiated_checkout", value, params);
    }

    public static void logAddToCart(String itemId){
        Bundle params = new Bundle();
        params.putString("item_id",itemId);
        logger.logEvent("fb_mobile_add_to_cart", params);
    }

    public static void logRegistration(){
        logger.logEvent("fb_mobile_complete_registration");
    }

    public static void logPurchase(double revenue,
                                   String methodName,
                                   String itemCategory){
        Bundle params = new Bundle();
        params.putString("payment_method",methodName);
        params.putString("transaction_type",itemCategory);
        // BigDecimal.valueOf uses the double's shortest string form, so a revenue of 249.5 is sent
        // as exactly 249.5 and not as a long binary expansion.
        logger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance("INR"), params);
    }

    public static void logCoupon(String coupon){
        Bundle params = new Bundle();
        params.putString("coupon_code",coupon);
        logger.logEvent("Apply Coupon", params);
    }

}
