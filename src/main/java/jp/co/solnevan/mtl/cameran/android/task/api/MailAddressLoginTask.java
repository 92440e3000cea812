/*
 * Runs a mail-address login through the base API task. The overridden doRequest hook narrows the
 * request array, and invokeApi sends its first element to CameranApiClient.loginWithMailAddress,
 * returning that response unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * MailAddressLogin　APIをコールする非同期タスク。
 *
 */
public class MailAddressLoginTask extends ApiBaseTask {

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param listener
	 *            Callback
	 */
	public MailAddressLoginTask(Context context, Callback listener) {
		super(context, listener);
	}

	/**
	 * 非同期処理
	 */
	protected ApiResponseMailAddressLoginDto invokeApi(
			ApiRequestMailAddressLoginDto... params) {
		// Only params[0] is sent and extra elements are ignored; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return CameranApiClient.loginWithMailAddress(params[0]);
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The array's runtime type must be ApiRequestMailAddressLoginDto[]; an ApiRequestDto[]
		// holding such objects still throws ClassCastException.
		return invokeApi((ApiRequestMailAddressLoginDto[]) params);
	}

}
