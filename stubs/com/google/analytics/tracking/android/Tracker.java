/*
 * Stand-in for the analytics service's tracker (not served by any registry). Each hit is recorded
 * locally, in the log, instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private boolean startSession;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    public void trackView(String view) {
        record("view " + view);
    }

    public void trackEvent(String category, String action, String label, long value) {
        record("event " + category + " " + action + " " + label + " " + value);
    }

    private void record(String hit) {
        Log.i(TAG, trackingId + (startSession ? " (new session) " : " ") + hit);
        startSession = false;
    }
}
