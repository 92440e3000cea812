/*
 * Clears the shared static ReviewDialog.reason to REASON_NONE when the review dialog is cancelled,
 * so a stale reason is not attached to later review events.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.DialogInterface;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ReviewCancelListener implements DialogInterface.OnCancelListener {
	final ReviewDialog owner;

	ReviewCancelListener(ReviewDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug(ReviewDialog.TAG, "onCancel");
		ReviewDialog.reason = ReviewDialog.REASON_NONE;
	}
}
