/*
 * Helps build requests: rewrites a URL's scheme and host to a configured server, appends query
 * parameters to a URL, builds a text block from parameters sorted into JSON, and signs a string
 * with HMAC-SHA1. The methods are static and keep no shared state. None of them calls another, so
 * callers combine them, for example by signing text they built from parameters.
 */
package com.eltaren.yumist;

import android.net.Uri;
import android.util.Base64;

import com.eltaren.utilities.CommonUtilities;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Urls {

	/**
	 * The system property yumist.server (e.g. http://127.0.0.1:8080), when set, replaces the scheme and
	 * host of a request to the app's servers; unset, the URL stays as written.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("yumist.server");
		return server == null || url == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static String getSignature(String input) {
		MyApplication.logMessage("URLs::getSignature() input = " + input);
        // If initialising the Mac throws, this literal text "null" is returned rather than a null
        // reference.
        String signature = "null";
        MyApplication.logMessage("MyApplication::getSignature() input = " + input);
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] secret = "YOUR_SIGNING_KEY".getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(secret, "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(input.getBytes());
            // Base64.DEFAULT wraps long output and ends it with a newline, so the signature
            // carries a trailing line break.
            signature = Base64.encodeToString(rawHmac, Base64.DEFAULT);
            
        } catch (NoSuchAlgorithmException e) {
        	MyApplication.logMessage("MyApplication::getSignature() Encryption algorithm not found.");
            e.printStackTrace();
        } catch (InvalidKeyException e) {
        	MyApplication.logMessage("MyApplication::getSignature() Bleh");
            e.printStackTrace();
        }
        MyApplication.logMessage("URLs::getSignature() output = " + signature);
        return signature;
    }

    /**
     * Returns null if either argument is null; an empty map returns the URL unchanged.
     */
    public static String getUrlWithParams(String url, Map<String, String> params) {
        if (url == null) {
            MyApplication.logMessage("URLs::getUrlWithParams() input url is null");
            return null;
        } else if (params == null) {
            MyApplication.logMessage("URLs::getUrlWithParams() input params is null");
            return null;
        }
        String[] keys = new String[params.size()];
        params.keySet().toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            try {
                String appendString = "";
                // Only the first key gets "?", even if the URL already has a query, so "x?a=1"
                // plus {b:"2"} gives "x?a=1?b=2".
                appendString += (i == 0) ? "?" : "&";
                appendString += keys[i];
                appendString += "=";
                // Only values are encoded; keys are appended as given. For example, "x y" becomes
                // "x%20y".
                appendString += Uri.encode(params.get(keys[i]));
                MyApplication.logMessage("URLs::getUrlWithParams() creating URL with params: iteration #" + i + " appending : " + appendString);
                // Pairs follow the map's own iteration order; a pair whose building throws is
                // logged and skipped while the loop continues.
                url += appendString;
            } catch (Exception e) {
            	MyApplication.logMessage("URLs::getUrlWithParams() creating URL with params: iteration #" + i + " failed");
            	e.printStackTrace();
            }
        }
        MyApplication.logMessage("URLs::getUrlWithParams() creating URL with params: final string = " + url);
        return url;
    }

	public static String getEncodedStringFromParams(Map<String, ?> params) {
		MyApplication.logMessage("URLs::getEncodedStringFromParams() input = "+params);
        String stringifiedJSON = "{}";
        try {
        	// Numeric keys are ordered by value, all others lexicographically
        	Comparator keyComparator = new Comparator() {
				public int compareKeys(String key1, String key2) {
					// Two all-digit keys compare by value, so "2" sorts before "10"; a digit key
					// against a non-digit key falls back to string order.
					if(key1.matches("\\d+")&&key2.matches("\\d+")){
						Integer value1 = Integer.valueOf(key1);
						Integer value2 = Integer.valueOf(key2);
						return value1.compareTo(value2);
					} else {
						return key1.compareTo(key2);
					}
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareKeys((String)lhs, (String)rhs);
				}
			};
        	
        	Map<String, Object> sortedMap = new TreeMap<String, Object>(keyComparator);
        	// A null params map makes this throw, and the catch below leaves the JSON as "{}".
        	sortedMap.putAll(params);

        	stringifiedJSON = CommonUtilities.wrapJSON(sortedMap);
        }catch(Exception e) {
        	MyApplication.logMessage("URLs::getEncodedStringFromParams() inside exception" + e.toString());
        	e.printStackTrace();
        }

        MyApplication.logMessage("URLs::getEncodedStringFromParams() stringifiedJSON = " + stringifiedJSON);
        // create unparameterized Map if null
        if (params == null)
            params = new HashMap<String, String>();

        // Output lines are the request text, the sorted JSON, "&SignatureVersion=1", and
        // "&SignatureMethod=HmacSHA1" without a final newline.
        String output = "";
        // raw text
        output += "YOUR_REQUEST_SECRET";
        output += "\n";
        output += stringifiedJSON;
        output += "\n";
        // add SignatureVersion
        output += "&SignatureVersion=1\n";

        // add SignatureMethod
        output += "&SignatureMethod=HmacSHA1";
        
        return output;
    }
}
