/*
 * Background API task that sends a logout request through CameranApiClient.logout and gives the
 * generic response to the callback passed at construction. Only the first element of params is
 * sent, so start must be given at least one request.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogoutDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class LogoutTask extends ApiBaseTask<ApiRequestLogoutDto, ApiResponseDto> {
	final SnsSettingsAccountMenuFragment fragment;
	LogoutTask(SnsSettingsAccountMenuFragment fragment, Context context,
			Callback callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestLogoutDto... params) {
		return CameranApiClient.logout(params[0]);
	}
}
