// Stand-in for Google Analytics for Android v2 (analytics service): holds the default tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private Tracker defaultTracker;
    private boolean debug;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Makes a new Tracker on every call, where the library returns the one it already holds for
     * that id.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebugEnabled() {
        return debug;
    }
}
