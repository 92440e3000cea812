/*
 * Handles the button pressed on the product dialog that the flow's start opens. Each press is
 * logged as a status event. The first button, when the network is connected, starts a reward state
 * check for the product with the device token.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardDialogListener;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CheckStateDialogListener implements RewardDialogListener {
	final ConsumePointFlow flow;

	CheckStateDialogListener(ConsumePointFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onDialogResult(int dialogID, int which) {
		Logger.logFormat(ConsumePointFlow.TAG, "onDialogClick dialogID=%d which=%d", dialogID, which);
		// which is passed as the content ID, so button 0 logs code 403010 and any other button
		// logs 403020.
		flow.logStatusEvent(which, flow.product, flow.targetId, flow.pointText);
		if (which == 0) {
			if (ApplicationUtil.checkNetworkConnected(flow.activity)) {
				flow.checkStateTask = flow.createCheckStateTask();
				ApiRequestRWDCheckStateDto req = new ApiRequestRWDCheckStateDto();
				req.token = UserInfoManager.getInstance(flow.activity).getDeviceSettingA();
				req.productId = flow.product.productId;
				flow.checkStateTask.executeSafety(req);
				// Loading appears after the task is started.
				flow.showLoading();
			}
		}
	}
}
