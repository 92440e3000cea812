/*
 * Background API task that calls CameranApiClient.getLinkId with the first request passed to
 * start. It delivers the typed ApiResponseSnsAccountsLinkDto to its callback. The callback type is
 * checked by the compiler here, unlike the raw Callback taken by the other task classes in this
 * package.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Requests the link id.
 */
class SettingsAccountsLinkTask extends ApiBaseTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> {
	final SnsSettingsAccountMenuFragment fragment;

	SettingsAccountsLinkTask(SnsSettingsAccountMenuFragment fragment, Context context,
			Callback<ApiResponseSnsAccountsLinkDto> callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseSnsAccountsLinkDto doRequest(ApiRequestDto... params) {
		// Throws ArrayIndexOutOfBoundsException if started with no request.
		return CameranApiClient.getLinkId(params[0]);
	}

}
