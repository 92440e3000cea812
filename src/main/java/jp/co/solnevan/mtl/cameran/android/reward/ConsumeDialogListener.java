/*
 * Handles the app-update dialog shown by checkAppVersion. Pressing the first button while the
 * network is connected calls ApplicationUtil.initAppState on the activity; other buttons, and
 * presses while offline, do nothing beyond the log line.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import jp.co.solnevan.mtl.cameran.android.point.api.RewardDialogListener;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

final class ConsumeDialogListener implements RewardDialogListener {
	final FragmentActivity activity;

	ConsumeDialogListener(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogResult(int dialogID, int which) {
		Logger.logFormat(ConsumePointFlow.TAG, "onDialogClick dialogID=%d which=%d", dialogID, which);
		if (which == 0) {
			if (ApplicationUtil.checkNetworkConnected(activity)) {
				ApplicationUtil.initAppState((Context) activity);
			}
		}
	}
}
