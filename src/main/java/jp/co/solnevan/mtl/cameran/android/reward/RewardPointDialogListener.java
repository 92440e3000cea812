/*
 * Handles the point-shortage dialog, logging each press through logPointEvent. The first button,
 * when the network is connected, opens the get-point screen for the current point total with
 * request code 108, so the result returns to the flow's activity.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardDialogListener;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;

class RewardPointDialogListener implements RewardDialogListener {
	final ConsumePointFlow flow;
	final long currentPoint;

	RewardPointDialogListener(ConsumePointFlow flow, long currentPoint) {
		this.flow = flow;
		this.currentPoint = currentPoint;
	}

	@Override
	public void onDialogResult(int dialogID, int which) {
		flow.logPointEvent(which, flow.product, flow.targetId, flow.pointText);
		if (which == 0) {
			if (ApplicationUtil.checkNetworkConnected(flow.activity)) {
				Intent intent = RewardGetPointFragmentActivity.createIntent(flow.activity,
						2, currentPoint);
				flow.activity.startActivityForResult(intent,
						108);
			}
		}
	}
}
