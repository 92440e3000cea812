/*
 * Handles the review dialog's two buttons. The first tap dismisses the dialog and drops the
 * reference, so repeated taps are ignored. Either button records the review as sent; the positive
 * one also opens the store page and logs an event carrying ReviewDialog.reason when one is set.
 * The reason is cleared after every handled tap.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ReviewClickListener implements View.OnClickListener {
	final ReviewDialog owner;

	private Dialog dialog;

	ReviewClickListener(ReviewDialog owner) {
		this.owner = owner;
	}

	/**
	 * ReviewDialog.createDialog sets this before attaching the listener to the buttons.
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug(ReviewDialog.TAG, "onClick");

		// すでに押下後の場合は何もしない
		if (dialog == null) {
			return;
		}

		dialog.dismiss();
		dialog = null;

		owner.parentActivity = owner.resolveParentActivity();

		switch (v.getId()) {
			// 「肯定」
			case R.id.dialog_positive_btn:
				Logger.debug(ReviewDialog.TAG, "onClickPositiveButton");

				// マーケットへ遷移
				ReviewDialog.markReviewSent(owner.resolveParentActivity());
				// The build flag picks app_url_amazon or app_url, and the package name is
				// substituted into the chosen string to form the store link.
				Uri uri = Uri.parse(owner.getResources().getString(FeatureFlags.isProductionBuild() ? R.string.app_url_amazon : R.string.app_url, owner.parentActivity.getApplicationContext().getPackageName()));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				owner.parentActivity.startActivity(intent);
				HashMap<LogParam, String> option = null;
				// With REASON_NONE the event is sent with a null option map; otherwise eval_root
				// carries the reason number, for example "10" when shouldShow chose the boot-count
				// path.
				if(ReviewDialog.reason != ReviewDialog.REASON_NONE){
					option = new HashMap<LogParam, String>();
					option.put(LogParam.eval_root, String.valueOf(ReviewDialog.reason));
				}
				EventTracker.trackEventWithOptions(owner.getActivity(), 4490, option);
				break;
			// 「否定」
			case R.id.dialog_negative_btn:
				Logger.debug(ReviewDialog.TAG, "onClickNegativeButton");
				// Declining also marks the review as sent, so shouldShow returns false from then
				// on until clearReviewSent is called.
				ReviewDialog.markReviewSent(owner.resolveParentActivity());
				EventTracker.trackEventWithOptions(owner.getActivity(), 5370, null);
				break;
			default:
				break;
		}
		// Runs for any handled tap, including unknown ids, so the next dialog starts without a
		// reason.
		ReviewDialog.reason = ReviewDialog.REASON_NONE;
	}
}
