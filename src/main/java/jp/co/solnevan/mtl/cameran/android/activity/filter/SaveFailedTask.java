/*
 * Handles a failed save on the filter screen. It hides the progress indicator, shows the
 * failed-to-save message through LayoutUtil, then restarts the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class SaveFailedTask implements Runnable {

	final FilterActivity activity;

	SaveFailedTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideProgress();
		LayoutUtil.setContentLayout(activity, R.string.msg_error_failed_to_save);
		activity.restartActivity();
	}

}
