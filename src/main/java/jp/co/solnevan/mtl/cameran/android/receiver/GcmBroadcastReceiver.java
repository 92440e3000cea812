/*
 * Forwards each incoming GCM broadcast to GcmIntentService while holding a wake lock, so the
 * device stays awake until the service has handled the message.
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.co.solnevan.mtl.cameran.android.service.GcmIntentService;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * <pre>
 * GCM実行時のBroadcastReceiver
 * </pre>
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/** TAG */
	private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "onReceive");
		String packageName = context.getPackageName();
		String className = GcmIntentService.class.getName();
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName componentName = new ComponentName(packageName, className);
		// startWakefulService takes a wake lock and starts the service with this same intent, now
		// addressed to GcmIntentService; the service must call completeWakefulIntent to release
		// the lock.
		startWakefulService(context, (intent.setComponent(componentName)));
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
	}
}
