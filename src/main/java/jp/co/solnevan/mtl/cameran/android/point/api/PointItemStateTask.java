/*
 * Wraps the request for the state of a single reward point item in an ApiBaseTask. doRequest takes
 * the request array from the base task and sends its first element through
 * CameranApiClient.getRewardPointItemState. The base class delivers the response to the given
 * callback, such as PointItemStateCallback.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RewardGetPointFragment2から呼び出すAPIリクエスト
 */
class PointItemStateTask extends ApiBaseTask<ApiRequestRWDGetPointItemStateDto, ApiResponseRWDGetPointItemStateDto> {

	final RewardGetPointFragment2 owner;

	/**
	 * Constructor
	 */
	PointItemStateTask(final RewardGetPointFragment2 fr, final Context context, final Callback<ApiResponseRWDGetPointItemStateDto> callback) {
		super(context, callback);
		owner = fr;
	}

	/**
	 * ポイント獲得対象商品の状態リクエスト
	 */
	protected ApiResponseRWDGetPointItemStateDto requestPointItemState(final ApiRequestRWDGetPointItemStateDto... params) {
		// Only the first request is sent. An empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.getRewardPointItemState(params[0]);
	}

	@Override
	protected ApiResponseRWDGetPointItemStateDto doRequest(ApiRequestRWDGetPointItemStateDto[] params) {
		return requestPointItemState((ApiRequestRWDGetPointItemStateDto[]) params);
	}

}
