// Stand-in for Google Analytics for Android v2 (analytics service): the one app-wide tracker,
// its id read from the app's "ga_trackingId" string resource when there is one.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static EasyTracker instance;
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void setContext(Context context) {
        if (tracker == null) {
            int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
            tracker = GoogleAnalytics.getInstance(context).getTracker(id != 0 ? context.getString(id) : null);
        }
    }

    public static Tracker getTracker() {
        return tracker;
    }
}
