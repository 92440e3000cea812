/*
 * Sends an ApiRequestVerifyEmailCheckMailDto through CameranApiClient.editPassword and returns the
 * response unchanged. doRequest narrows the request array, and invokeApi sends only its first
 * element. Other tasks in this package take the same request type but call different client
 * methods, so the task class chosen decides which call is made.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * VerifyEmailCheckMail　APIをコールする非同期タスク。
 *
 */
public class VerifyEmailCheckMailAltTask extends ApiBaseTask {

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param listener
	 *            Callback
	 */
	public VerifyEmailCheckMailAltTask(Context context, Callback listener) {
		super(context, listener);
	}

	/**
	 * 非同期処理
	 */
	protected ApiResponseVerifyEmailCheckMailDto invokeApi(
			ApiRequestVerifyEmailCheckMailDto... params) {
		// Only params[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.editPassword(params[0]);
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The array's runtime type must be ApiRequestVerifyEmailCheckMailDto[] or this cast throws
		// ClassCastException.
		return invokeApi((ApiRequestVerifyEmailCheckMailDto[]) params);
	}
}
