// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics, not served by any registry here): hands out local Trackers, dispatches nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Nothing is dispatched from this stand-in, so the period has no effect. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The tracking ID is ignored, whereas the library's tracker sends every hit under it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
