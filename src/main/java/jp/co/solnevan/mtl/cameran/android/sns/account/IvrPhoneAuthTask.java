/*
 * API task that performs the phone auth request. It passes the first request DTO to
 * CameranApiClient.authIvrPhone and returns that response unchanged. The callback given at
 * construction is handed to ApiBaseTask together with the application context.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneAuthDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class IvrPhoneAuthTask extends ApiBaseTask<ApiRequestIvrAuthPhoneAuthDto, ApiResponseDto> {

	final PhoneAuthFragment fragment;

	IvrPhoneAuthTask(PhoneAuthFragment fragment, Context applicationContext, Callback callback) {
		super(applicationContext, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestIvrAuthPhoneAuthDto[] params) {
		ApiResponseDto dto = callIvrPhoneAuth((ApiRequestIvrAuthPhoneAuthDto[]) params);
		return dto;
	}

	/**
	 * Only params[0] is sent. Further elements are ignored, and an empty array fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ApiResponseDto callIvrPhoneAuth(ApiRequestIvrAuthPhoneAuthDto... params) {
		ApiResponseDto dto = CameranApiClient.authIvrPhone(params[0]);
		return dto;
	}

}
