/*
 * A Runnable that makes FilterActivity.chromaValue invisible and skips the call while that field
 * is null.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideHintTask implements Runnable {

	final FilterActivity activity;

	HideHintTask(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.chromaValue != null) {
			activity.chromaValue.setVisibility(View.INVISIBLE);
		}
	}

}
