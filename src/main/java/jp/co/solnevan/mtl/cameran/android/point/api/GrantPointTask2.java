/*
 * Wraps the reward point grant request in an ApiBaseTask. doRequest receives the request array
 * from the base task and sends its first element through CameranApiClient.grantRewardPoint. The
 * response then reaches the callback supplied at construction, which the owning fragment passes
 * in.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RewardGetPointFragment2から呼び出すAPIリクエスト
 */
class GrantPointTask2 extends ApiBaseTask<ApiRequestRWDGrantPointDto, ApiResponseRWDGrantPointDto> {

	final RewardGetPointFragment2 owner;

	/**
	 * Constructor
	 */
	GrantPointTask2(final RewardGetPointFragment2 fr, final Context context, final Callback<ApiResponseRWDGrantPointDto> callback) {
		super(context, callback);
		owner = fr;
	}

	/**
	 * ポイント付与リクエスト
	 */
	protected ApiResponseRWDGrantPointDto requestGrantPoint(final ApiRequestRWDGrantPointDto... params) {
		// Only the first request is used. An empty array throws ArrayIndexOutOfBoundsException,
		// and extra requests are silently dropped.
		return CameranApiClient.grantRewardPoint(params[0]);
	}

	@Override
	protected ApiResponseRWDGrantPointDto doRequest(ApiRequestRWDGrantPointDto[] params) {
		return requestGrantPoint((ApiRequestRWDGrantPointDto[]) params);
	}

}
