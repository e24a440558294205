// Stand-in for the Paytm PG SDK's PaytmMerchant (not served by any registry here): the two checksum URLs, which nothing uses locally.
package com.paytm.pgsdk;

public class PaytmMerchant {
    /** No checksum is made or verified here, so the URLs are not kept. */
    public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
    }
}
