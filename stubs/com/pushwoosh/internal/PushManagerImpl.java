// Stand-in for Pushwoosh's PushManagerImpl (Pushwoosh SDK, not served by any registry here): reads the push payload from the intent; there is no push service locally.
package com.pushwoosh.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManagerImpl {

    /** The push payload is the intent's extras; null when it carries none. */
    public static Bundle preHandlePush(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        return extras;
    }

    /** Each key of the bundle with its value; nested bundles become nested objects. */
    @SuppressWarnings("deprecation") // Bundle.get(String) is the only untyped read
    public static JSONObject bundleToJSON(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    json.put(key, bundleToJSON((Bundle) value));
                } else {
                    json.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException e) {
                // Only a non-finite double is refused; it is left out.
            }
        }
        return json;
    }

    /** Nothing to do locally: there is no push service to report the opened push to. */
    public static void postHandlePush(Context context, Intent intent) {
    }
}
