// Stand-in for Crashlytics (Fabric SDK, not served by any registry here): logged exceptions and messages go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    /**
     * Always logs at info level, whereas Crashlytics logs at the given priority.
     */
    public static void log(int priority, String tag, String msg) {
        Log.i(tag, "level " + priority + ": " + msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
