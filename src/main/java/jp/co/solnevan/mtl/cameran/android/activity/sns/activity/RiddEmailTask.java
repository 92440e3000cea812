/*
 * API task that fetches the registration email. The base task's requestApi hook forwards the
 * request array to fetchEmail, which calls the API client with the first request. The response is
 * then delivered to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * メールアドレス取得Task
 *
 */
class RiddEmailTask extends ApiBaseTask {
	final TimeLineFragmentActivity activity;

	RiddEmailTask(TimeLineFragmentActivity activity, Context applicationContext,
			Callback<ApiResponseRIDDGetEmailDto> riddEmailCallback) {
		super(applicationContext, riddEmailCallback);
		this.activity = activity;
	}

	protected ApiResponseRIDDGetEmailDto fetchEmail(ApiRequestRIDDGetEmailDto... p) {
		return CameranApiClient.getRiddEmail(p[0]);
	}

	@Override
	protected ApiResponseDto requestApi(ApiRequestDto[] p) {
		// The cast only works if the caller builds the array as ApiRequestRIDDGetEmailDto[], as
		// RiddUserStatusCallback does; a plain ApiRequestDto[] throws ClassCastException.
		return fetchEmail((ApiRequestRIDDGetEmailDto[]) p);
	}
}
