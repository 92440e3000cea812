/*
 * Wraps email registration in an ApiBaseTask. doRequest passes the request array on, and its first
 * element is sent through CameranApiClient.registerRiddEmail. The base class then delivers the
 * response to the callback supplied at construction, which PasswordInputFragment passes in as a
 * RegisterEmailCallback.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class RegisterEmailTask
		extends
		ApiBaseTask<ApiRequestRIDDRegisterEmailDto, ApiResponseRIDDRegisterEmailDto> {

	final PasswordInputFragment owner;

	RegisterEmailTask(PasswordInputFragment fragment, Context context,
			Callback<ApiResponseRIDDRegisterEmailDto> callback) {
		super(context, callback);
		owner = fragment;
	}

	protected ApiResponseRIDDRegisterEmailDto requestRegisterEmail(
			final ApiRequestRIDDRegisterEmailDto... params) {
		// Only params[0] is sent, and an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.registerRiddEmail(params[0]);
	}

	@Override
	protected ApiResponseRIDDRegisterEmailDto doRequest(ApiRequestRIDDRegisterEmailDto... params) {
		return requestRegisterEmail(params);
	}
}
