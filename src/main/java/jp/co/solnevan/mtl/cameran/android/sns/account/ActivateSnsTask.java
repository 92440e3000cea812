/*
 * Background API task that sends one activation request through CameranApiClient.activateAccount
 * and passes the response to the callback given at construction, using ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * SNSの有効化
 */
class ActivateSnsTask extends ApiBaseTask<ApiRequestSnsActivateDto, ApiResponseDto> {
    /**
     * The fragment that created this task; the task itself never reads it.
     */
    final SnsSignupFragment owner;
	ActivateSnsTask(SnsSignupFragment owner, Context aContext, Callback<ApiResponseDto> aCallback){
        super(aContext, aCallback);
        this.owner = owner;
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsActivateDto... params) {
		// Only params[0] is sent, so any further arguments are ignored.
		return CameranApiClient.activateAccount(params[0]);
	}
}
