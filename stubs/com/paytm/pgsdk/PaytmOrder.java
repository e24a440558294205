// Stand-in for the Paytm PG SDK's PaytmOrder (not served by any registry here): keeps the order's request parameters.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    /** The request parameters the app built (ORDER_ID, TXN_AMOUNT, ...). */
    public Map<String, String> getParams() {
        return params;
    }
}
