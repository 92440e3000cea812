/*
 * Logs a show event through EventTracker each time the review dialog appears. It attaches
 * ReviewDialog.reason under eval_root unless the reason is REASON_NONE, in which case a null
 * option map is passed. The reason is only read here; the click and cancel listeners clear it.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.DialogInterface;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ReviewShowListener implements DialogInterface.OnShowListener {
	final ReviewDialog owner;

	ReviewShowListener(ReviewDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Logger.debug(ReviewDialog.TAG, "onShow");
		HashMap<LogParam, String> option = null;
		if(ReviewDialog.reason != ReviewDialog.REASON_NONE){
			option = new HashMap<LogParam, String>();
			option.put(LogParam.eval_root, String.valueOf(ReviewDialog.reason));
		}
		EventTracker.trackEventWithOptions(owner.getActivity(), 4480, option);
	}
}
