/*
 * Calls the reward subscribe API with the first request given to the task. handleSubscribeState
 * creates it with a SubscribeCallback bound to the same flow, which gets the response.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SubscribeTask extends ApiBaseTask<ApiRequestRWDSubscribeDto, ApiResponseRWDSubscribeDto> {
	final ConsumePointFlow flow;

	SubscribeTask(ConsumePointFlow flow, Context context, Callback<ApiResponseRWDSubscribeDto> callback) {
		super(context, callback);
		this.flow = flow;
	}

	@Override
	protected ApiResponseRWDSubscribeDto callApi(ApiRequestRWDSubscribeDto... params) {
		// Only params[0] is read, so an empty argument list throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.subscribeReward(params[0]);
	}
}
