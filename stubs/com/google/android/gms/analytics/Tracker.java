// Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry here): keeps every hit it is sent, sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Values given to set(); every later hit carries them. */
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    /** Records the hit, together with the values set on this tracker before it. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(params);
        recorded.putAll(hit);
        sentHits.add(Collections.unmodifiableMap(recorded));
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    /**
     * These bodies are empty, whereas in the library they turn on exception reports,
     * advertising-ID collection and automatic screen views.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /** For tests: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
