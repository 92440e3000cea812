/*
 * Raw-typed API task that sends the auth number request. doRequest casts its params to the
 * number-send request type, passes the first one to CameranApiClient.sendIvrAuthNumber and returns
 * the typed response as a plain ApiResponseDto.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneNumberSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIvrAuthPhoneSendDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class IvrPhoneSendTask extends ApiBaseTask {

	final PhoneAuthFragment fragment;

	IvrPhoneSendTask(PhoneAuthFragment fragment, Context applicationContext, Callback callback) {
		super(applicationContext, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The array cast succeeds only when the runtime array was created as
		// ApiRequestIvrAuthPhoneNumberSendDto[]. An ApiRequestDto[] holding such elements still
		// throws ClassCastException.
		ApiResponseIvrAuthPhoneSendDto dto = callIvrAuthNumberSend((ApiRequestIvrAuthPhoneNumberSendDto[]) params);
		return dto;
	}

	protected ApiResponseIvrAuthPhoneSendDto callIvrAuthNumberSend(ApiRequestIvrAuthPhoneNumberSendDto... params) {
		ApiResponseIvrAuthPhoneSendDto dto = CameranApiClient.sendIvrAuthNumber(params[0]);
		return dto;
	}

}
