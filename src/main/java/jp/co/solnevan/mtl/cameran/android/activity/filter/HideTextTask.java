/*
 * A Runnable that makes FilterActivity.contrastValue invisible and skips the call while that field
 * is null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideTextTask implements Runnable {

	final FilterActivity activity;

	HideTextTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.contrastValue != null) {
			activity.contrastValue.setVisibility(View.INVISIBLE);
		}
	}

}
