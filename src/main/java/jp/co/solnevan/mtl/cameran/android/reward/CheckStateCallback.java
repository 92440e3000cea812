/*
 * Receives the reward state check response and routes it. An error response is handled and loading
 * is hidden. Otherwise the flow's subscribe handler gets it, then its purchase handler, and
 * loading is hidden when neither of them claims the product type.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class CheckStateCallback implements Callback<ApiResponseRWDCheckStateDto> {
	final ConsumePointFlow flow;

	CheckStateCallback(ConsumePointFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onResult(ApiResponseRWDCheckStateDto state) {
		boolean handled = false;
		if (ApiErrorHandler.handleErrorResponse(flow.activity, state)) {
			flow.hideLoading();
			handled = true;
		}
		if (!handled) {
			if (!flow.handleSubscribeState(state) && !flow.handlePurchaseState(state)) {
				flow.hideLoading();
			}
		}
	}
}
