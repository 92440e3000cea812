/*
 * Sends screen views and named events with string dimensions to a Localytics session, which is
 * created lazily and kept in one static field so every call reports through the same session
 * object.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import java.util.Map;

public class AnalyticsHelper {

	private static com.localytics.android.LocalyticsSession tracker = null;

	/**
	 * Trackerの取得
	 *
	 * @return Trackerを返す
	 */
	public static com.localytics.android.LocalyticsSession getTracker(Context context) {
		// Only the first call's context builds the session; contexts passed later are ignored, and
		// nothing here resets the field.
		tracker = (tracker == null ? new com.localytics.android.LocalyticsSession(context) : tracker);
		return tracker;
	}
	
	/**
	 * ページトラッキングを送信
	 * @param context
	 * @param trackPagePath
	 */
	public static void trackPage(Context context, String trackPagePath) {
		com.localytics.android.LocalyticsSession t = AnalyticsHelper.getTracker(context);
		t.tagScreen(trackPagePath);
	}

	/**
	 * イベントを送信
	 * @param context
	 * @param apiName
	 * @param dimensions
	 */
	public static void trackEvent(Context context, String apiName, Map<String, String> dimensions){
		com.localytics.android.LocalyticsSession t = AnalyticsHelper.getTracker(context);
		t.tagEvent(apiName, dimensions);
	}
}
