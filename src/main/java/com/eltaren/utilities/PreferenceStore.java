package com.eltaren.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaren.yumist.MyApplication;

public class PreferenceStore {

    /**
     * Writes one string into the app's "prefs" file, the same file UserSession and the screens
     * read. apply writes in the background, so the call returns before the value is on disk.
     */
    public static void saveString(Context context, String key, String value) {
        MyApplication.logMessage("PreferenceStore::saveString() " + key + " = " + value);
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
