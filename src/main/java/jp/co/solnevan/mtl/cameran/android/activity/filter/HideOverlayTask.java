/*
 * A Runnable that makes FilterActivity.redValue invisible and skips the call while that field is
 * null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideOverlayTask implements Runnable {

	final FilterActivity activity;

	HideOverlayTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.redValue != null) {
			activity.redValue.setVisibility(View.INVISIBLE);
		}
	}

}
