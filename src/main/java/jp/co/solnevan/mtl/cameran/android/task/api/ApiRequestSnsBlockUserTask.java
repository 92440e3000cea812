/*
 * Blocks a user: getContents sends the first request DTO to ApiManageSns.requestBlockUser, and
 * token handling comes from ApiRequestCommonTask. There is no execute helper here, so the caller
 * builds the DTO itself.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * ユーザ一ブロックのAPIリクエストタスク
 * 
 * 
 */
public class ApiRequestSnsBlockUserTask extends ApiRequestCommonTask<ApiRequestSnsBlockUserDto, ApiResponseSnsBlockDto> {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public ApiRequestSnsBlockUserTask(
			Context context,
			AsyncTaskCallback<ApiResponseSnsBlockDto> callback
			) {
		super(context, callback);
	}

	/**
	 * コンテンツ取得
	 * @param req リクエスト
	 * @return コンテンツ
	 */
	@Override
	protected ApiResponseSnsBlockDto getContents(ApiRequestSnsBlockUserDto... req) {
		// Starting the task with no request throws ArrayIndexOutOfBoundsException here.
		return ApiManageSns.requestBlockUser(req[0]);
	}

}
