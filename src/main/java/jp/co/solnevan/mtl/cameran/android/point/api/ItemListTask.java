/*
 * Wraps CameranApiClient.getIabItemList as an ApiBaseTask, handing the context and callback to the
 * base class.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * アイテム一覧の取得
 */
class ItemListTask extends ApiBaseTask {

	final RewardGetPointFragment fragment;

	ItemListTask(RewardGetPointFragment fragment, Context context, Callback<ApiResponseIabItemListDto> callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	/**
	 * Sends only params[0]: an empty array throws ArrayIndexOutOfBoundsException, and any extra
	 * requests are ignored.
	 */
	protected ApiResponseIabItemListDto requestItemList(ApiRequestDto... params) {
		ApiResponseIabItemListDto response = CameranApiClient.getIabItemList(params[0]);
		return response;
	}

	/**
	 * Forwards the whole array to requestItemList, so the base task receives an
	 * ApiResponseIabItemListDto typed as ApiResponseDto.
	 */
	@Override
	protected ApiResponseDto requestInBackground(ApiRequestDto[] params) {
		return requestItemList(params);
	}

}
