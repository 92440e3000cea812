/*
 * Background API task that checks account uniqueness through CameranApiClient.checkAccountUnique
 * for the first request passed to start, and gives the generic ApiResponseDto to its callback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsAccountUniqueCheckTask extends
		ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> {

	final SnsSettingsAccountMenuFragment fragment;

	SnsAccountUniqueCheckTask(SnsSettingsAccountMenuFragment fragment, Context context,
			Callback callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsAccountUniqueCheckDto... params) {
		return CameranApiClient.checkAccountUnique(params[0]);
	}
}
