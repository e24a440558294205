// Stand-in for the Paytm PG SDK's PaytmClientCertificate (not served by any registry here): type only, the app passes null.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
