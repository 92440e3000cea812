/*
 * A Runnable that makes FilterActivity.skinValue invisible and skips the call while that field is
 * null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideSliderLabelTask implements Runnable {

	final FilterActivity activity;

	HideSliderLabelTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.skinValue != null) {
			activity.skinValue.setVisibility(View.INVISIBLE);
		}
	}

}
