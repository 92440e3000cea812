/*
 * Calls the reward state check API with the first request given to the task. The response goes to
 * the callback passed in at construction, which createCheckStateTask builds as a
 * CheckStateCallback bound to the same flow.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class CheckStateTask extends ApiBaseTask<ApiRequestRWDCheckStateDto, ApiResponseRWDCheckStateDto> {
	final ConsumePointFlow flow;

	CheckStateTask(ConsumePointFlow flow, Context context, Callback<ApiResponseRWDCheckStateDto> callback) {
		super(context, callback);
		this.flow = flow;
	}

	@Override
	protected ApiResponseRWDCheckStateDto callApi(ApiRequestRWDCheckStateDto... params) {
		// Only params[0] is read, so running the task with no request throws
		// ArrayIndexOutOfBoundsException.
		return CameranApiClient.checkRewardState(params[0]);
	}
}
