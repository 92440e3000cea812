/*
 * Sends an SMS auth code through CameranApiClient.authSms as an ApiBaseTask, returning the
 * response to the callback given at construction; owner keeps the SmsAuthRequestRunnable that
 * built it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsAuthDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SmsAuthTask extends ApiBaseTask<ApiRequestSnsAuthSmsAuthDto, ApiResponseDto> {
	final SmsAuthRequestRunnable owner; 
	
	SmsAuthTask(SmsAuthRequestRunnable s, Context context, Callback<ApiResponseDto> callback) {
		super(context, callback);
		owner = s;
	}

	/**
	 * Only params[0] is sent; extra elements are ignored, and an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ApiResponseDto requestSmsAuth(ApiRequestSnsAuthSmsAuthDto... params) {
		return CameranApiClient.authSms(params[0]);
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsAuthSmsAuthDto[] params) {
		return requestSmsAuth((ApiRequestSnsAuthSmsAuthDto[]) params);
	}

}
