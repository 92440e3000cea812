/*
 * Runnable posted to the main thread that hands a task's result to the task's callback. It does so
 * only on non-production builds, and any exception from the callback is swallowed.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;

class VersionCheckResultRunnable implements Runnable {

	final ApiResponseApplicationJsonDto res;
	final VersionCheckTask task;

	VersionCheckResultRunnable(VersionCheckTask task, ApiResponseApplicationJsonDto res) {
		this.task = task;
		this.res = res;
	}

	@Override
	public void run() {
		try {
			// This runs on the main looper, so the callback can show dialogs directly.
			if (this.task.callback != null && !FeatureFlags.isProductionBuild()) {
				this.task.callback.onVersionChecked(this.task.checkType, this.res);
			}
		} catch (Exception e) {
		}
	}
}
