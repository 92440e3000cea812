/*
 * Lets the Localytics referral receiver handle the install broadcast first, then logs a screen
 * event named "referrer/" plus the referrer extra; a missing extra gives "referrer/null".
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.localytics.android.ReferralReceiver;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * <pre>
 * インストール時のreferrerを取得するためのBroadcastReceiver
 * </pre>
 *
 */
public class InstallReferrerBroadcastReceiver extends ReferralReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String referrer = intent.getStringExtra("referrer");
		EventTracker.trackScreen(context, "referrer/" + referrer);
	}
}
