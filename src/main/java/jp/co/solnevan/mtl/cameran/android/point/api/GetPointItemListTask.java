/*
 * Wraps the request for the reward point item list in an ApiBaseTask. The base task passes its
 * request array to doRequest, which forwards it to CameranApiClient.getRewardPointItemList. The
 * base class then delivers the response to the callback given at construction, along with the
 * context.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RewardGetPointFragment2から呼び出すAPIリクエスト
 */
class GetPointItemListTask extends ApiBaseTask<ApiRequestRWDGetPointItemListDto, ApiResponseRWDGetPointItemListDto> {

	final RewardGetPointFragment2 owner;

	/**
	 * Constructor
	 */
	GetPointItemListTask(final RewardGetPointFragment2 fr, final Context context, final Callback<ApiResponseRWDGetPointItemListDto> callback) {
		super(context, callback);
		owner = fr;
	}

	/**
	 * ポイント獲得対象リスト取得
	 */
	protected ApiResponseRWDGetPointItemListDto requestPointItemList(final ApiRequestRWDGetPointItemListDto... params) {
		// Only params[0] is sent. An empty array throws ArrayIndexOutOfBoundsException, and any
		// further elements are ignored.
		return CameranApiClient.getRewardPointItemList(params[0]);
	}

	@Override
	protected ApiResponseRWDGetPointItemListDto doRequest(ApiRequestRWDGetPointItemListDto[] params) {
		return requestPointItemList((ApiRequestRWDGetPointItemListDto[]) params);
	}

}
