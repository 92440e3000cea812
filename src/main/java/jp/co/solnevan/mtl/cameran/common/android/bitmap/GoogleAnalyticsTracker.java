/*
 * Sends screen views and events to Google Analytics through the application's shared Tracker,
 * returning early when DebugMode's opt-out is set or required arguments are null or empty.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;

/**
 * Google Analyticsへの送信を行う.
 */
public class GoogleAnalyticsTracker {

    /**
     * sendPageView.
     *
     * @param context Activity
     * @param screenName String
     */
    public static void trackScreen(Context context, String screenName) {
        if (DebugMode.getAnalyticsOptOut()) {
            return;
        }

        if (context == null || TextUtils.isEmpty(screenName)) {
            return;
        }

        // The screen name is set on the shared tracker, so it stays on that tracker after this
        // hit.
        Tracker tracker = CameranBaseApplication.getTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * trackEvent.
     *
     * @param context Activity
     * @param category String
     * @param action String
     * @param opt_label String
     * @param opt_value long
     */
    public static void trackEvent(Context context, String category,
            String action, String opt_label, long opt_value) {
        if (DebugMode.getAnalyticsOptOut()) {
            return;
        }

        if (context == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }

        Tracker tracker = CameranBaseApplication.getTracker(context);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        // The label may be null or empty; only category and action are required. The value is
        // always set, so 0 is sent rather than omitted.
        builder.setLabel(opt_label);
        builder.setValue(opt_value);
        tracker.send(builder.build());
    }

}
