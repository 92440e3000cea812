/*
 * Runnable that, when run, checks whether the activity is now in the background and only then logs
 * StartupLogger's third event.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.android.filters.StartupLogger;

class BackgroundCheckTask implements Runnable {
	final BaseActivity activity;

	BackgroundCheckTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isInBackground()) {
			new StartupLogger(activity).logEventThree();
		}
	}

}
