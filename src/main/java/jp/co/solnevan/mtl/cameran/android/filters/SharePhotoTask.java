/*
 * An API task that shares a photo. sharePhotoWithToken builds one request from the manager's login
 * token, message and share title, then starts the task. The task goes through sendRequest to the
 * photo-sharing API call, which uses only the first request.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SharePhotoTask extends ApiBaseTask {
	final SnsLoginManager controller;
	
	/**
	 * コンストラクタ
	 */
	public SharePhotoTask(SnsLoginManager controller, Context context, Callback<ApiResponseSharePhotoDto> callback) {
		super(context, callback);
		this.controller = controller;
	}

	@Override
	protected ApiResponseDto sendRequest(ApiRequestDto[] dto) {
		// The array cast holds because sharePhotoWithToken starts the task with an
		// ApiRequestSharePhotoDto array; any other array type would throw ClassCastException.
		return requestSharePhoto((ApiRequestSharePhotoDto[]) dto);
	}

	/**
	 * 写真共有API実行
	 */
	protected ApiResponseSharePhotoDto requestSharePhoto(ApiRequestSharePhotoDto... dto) {
		// Only the first element is sent; an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApi.sharePhoto(dto[0]);
	}

	/**
	 * ログイン状態のトークンでsharePhotoTask実行
	 */
	public void sharePhotoWithToken(String authToken) {
		ApiRequestSharePhotoDto dto = new ApiRequestSharePhotoDto();
		// The token is read from the manager's login state at call time, so that state must be set
		// before this method runs.
		dto.token = controller.loginState.getToken();
		dto.comment = controller.message;
		dto.photo = controller.shareTitle;

		// 写真共有task開始
		this.start(new ApiRequestSharePhotoDto[]{dto});
	}
}
