/*
 * A Runnable that makes FilterActivity.lightnessValue invisible and skips the call while that
 * field is null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideLabelTask implements Runnable {

	final FilterActivity activity;

	HideLabelTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.lightnessValue != null) {
			activity.lightnessValue.setVisibility(View.INVISIBLE);
		}
	}

}
