/*
 * Handles the subscribe response like the purchase response, without incentives or downloads.
 * Loading is hidden and errors stop there. A subscribeStatus of 2 shows the shortage dialog for
 * consumedPoint minus point, and anything else logs code 404000 and calls onSubscribed.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SubscribeCallback implements Callback<ApiResponseRWDSubscribeDto> {
	final ConsumePointFlow flow;

	SubscribeCallback(ConsumePointFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onResult(ApiResponseRWDSubscribeDto resp) {
		flow.hideLoading();
		if (!ApiErrorHandler.handleErrorResponse(flow.activity, resp)) {
			if (resp.subscribeStatus == 2) {
				flow.showConsumeDialog(resp.point, resp.consumedPoint - resp.point);
			} else {
				flow.logStatusEvent(9, flow.product, flow.targetId, flow.pointText);
				if (flow.listener != null) {
					flow.listener.onSubscribed(resp);
				}
			}
		}
	}
}
