// Stand-in for the com.crash.logging logger (no package of it in any registry here): writes to android.util.Log.
package com.crash.logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void log(int level, String tag, String message) {
        Log.i(tag, "level " + level + ": " + message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
