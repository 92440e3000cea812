/*
 * Forwards one incoming broadcast to several other receiver classes, each named by a string, and
 * then saves the broadcast's "referrer" extra in the default shared preferences. The constructor
 * seeds the name list through addReceiver, and subclasses can change it with addReceiver and
 * removeReceiver before a broadcast arrives. onReceive builds each named class by reflection,
 * skips any that cannot be built, calls the rest in list order while containing their exceptions,
 * and then runs onPostReceive.
 */
package calvizo.core.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import calvizo.core.http.StringUtils;

@Deprecated
@TargetApi(4)
public class InstallReceiver extends BroadcastReceiver {

	/**
	 * Fully qualified class names in dispatch order; addReceiver keeps them free of blanks and
	 * duplicates.
	 */
	protected ArrayList<String> mReceiverList = new ArrayList<String>();

	public InstallReceiver() {
		addReceiver("com.admob.android.ads.analytics.InstallReceiver");
		addReceiver("jp.appAdForce.android.InstallReceiver");
		addReceiver("com.google.android.apps.analytics.AnalyticsReceiver");
		addReceiver("com.tapjoy.TapjoyReferralTracker");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("r2core", "InstallReceivers: " + mReceiverList);
		// Every broadcast gets fresh instances, because newReceiver runs for each name on each
		// onReceive call.
		ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>(mReceiverList.size());

		for (String receiverName : mReceiverList) {
			final BroadcastReceiver receiver = newReceiver(receiverName);
			if (receiver != null) {
				receiverList.add(receiver);
			}
		}

		for (BroadcastReceiver receiver : receiverList) {
			// A failing receiver is logged, and the remaining receivers and onPostReceive still
			// run.
			try {
				receiver.onReceive(context, intent);
				Log.i("r2core", "Done: " + receiver);
			} catch (Exception e) {
				Log.w("r2core", e);
			}
		}
		onPostReceive(context, intent);
	}

	protected void onPostReceive(Context context, Intent intent) {
		String referrerStr = intent.getStringExtra("referrer");
		// Without the extra, any value stored earlier is left in place.
		if (referrerStr != null) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putString("referrerString", referrerStr).commit();
		}
	}

	protected void addReceiver(String receiverName) {
		if (!mReceiverList.contains(receiverName) && StringUtils.isNotBlank(receiverName)) {
			mReceiverList.add(receiverName);
		}
	}

	protected void removeReceiver(String receiverName) {
		if (StringUtils.isNotBlank(receiverName)) {
			mReceiverList.remove(receiverName);
		}
	}

	private BroadcastReceiver newReceiver(String name) {
		BroadcastReceiver receiver = null;
		try {
			final Class<?> clazz = Class.forName(name);
			// The class needs a public no-argument constructor; a missing class, a failed
			// construction or a failed cast is caught and yields null.
			receiver = (BroadcastReceiver) clazz.newInstance();
		} catch (Exception e) {
			Log.w("r2core", "Failed to create an instance: " + e.getMessage());
		}
		return receiver;
	}
}
