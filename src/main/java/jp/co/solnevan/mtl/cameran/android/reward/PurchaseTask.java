/*
 * Calls the reward purchase API with the first request given to the task. handlePurchaseState
 * creates it with a PurchaseCallback bound to the same flow, which receives the response.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PurchaseTask extends ApiBaseTask<ApiRequestRWDPurchaseDto, ApiResponseRWDPurchaseDto> {
	final ConsumePointFlow flow;

	PurchaseTask(ConsumePointFlow flow, Context context, Callback<ApiResponseRWDPurchaseDto> callback) {
		super(context, callback);
		this.flow = flow;
	}

	@Override
	protected ApiResponseRWDPurchaseDto callApi(ApiRequestRWDPurchaseDto... params) {
		// Only params[0] is read, so running with no request throws
		// ArrayIndexOutOfBoundsException.
		return CameranApiClient.purchaseReward(params[0]);
	}
}
