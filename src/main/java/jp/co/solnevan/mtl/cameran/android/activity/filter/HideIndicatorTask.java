/*
 * A Runnable that makes FilterActivity.greenValue invisible and skips the call while that field is
 * null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideIndicatorTask implements Runnable {

	final FilterActivity activity;

	HideIndicatorTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.greenValue != null) {
			activity.greenValue.setVisibility(View.INVISIBLE);
		}
	}

}
