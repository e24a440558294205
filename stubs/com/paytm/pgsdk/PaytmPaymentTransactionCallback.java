// Stand-in for the Paytm PG SDK's PaytmPaymentTransactionCallback (not served by any registry here): how a transaction's outcome reaches the app.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionSuccess(Bundle response);

    void onTransactionFailure(String message, Bundle response);

    void networkNotAvailable();

    void clientAuthenticationFailed(String message);

    void someUIErrorOccurred(String message);

    void onErrorLoadingWebPage(int errorCode, String message, String failingUrl);

    void onBackPressedCancelTransaction();
}
