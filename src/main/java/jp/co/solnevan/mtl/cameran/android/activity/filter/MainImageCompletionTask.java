/*
 * Logs "onCompletionMainImage" under FilterActivity's tag and turns navigation back on with
 * setNavEnabled(true).
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class MainImageCompletionTask implements Runnable {

	final FilterActivity activity;

	MainImageCompletionTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.logFormat(FilterActivity.LOG_TAG, "onCompletionMainImage");
		activity.setNavEnabled(true);
	}

}
