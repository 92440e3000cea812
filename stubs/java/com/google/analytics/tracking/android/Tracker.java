// Stand-in for Google Analytics for Android v2 (analytics service): a tracker that writes each
// view and event to the log instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void trackView(String appScreen) {
        Log.i("GAv2", trackingId + " view " + appScreen);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.i("GAv2", trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
