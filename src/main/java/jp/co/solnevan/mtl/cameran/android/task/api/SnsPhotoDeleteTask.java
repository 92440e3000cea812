/*
 * Deletes a posted photo through CameranApiClient.deletePhoto. renewAppToken is the entry point:
 * it fills a request with the session token and post ID and starts the task with a one-element
 * array. doRequest forwards that array to invokeApi, which sends only its first element and
 * returns the client's response unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPhotoDeleteDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsPhotoDeleteTask extends ApiBaseTask<ApiRequestSnsPhotoDeleteDto, ApiResponseDto> {

	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public SnsPhotoDeleteTask(Context context, Callback<ApiResponseDto> listener) {
		super(context, listener);
	}

	protected ApiResponseDto invokeApi(ApiRequestSnsPhotoDeleteDto... params) {
		// Only params[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.deletePhoto(params[0]);
	}
	
    /**
     * 投稿した写真を削除します。
     * 
     * @param token セッショントークン
     * @param postIdentifier 投稿ID
     */
    public void renewAppToken(String token, String postIdentifier) {
        ApiRequestSnsPhotoDeleteDto requestForSnsToken = new ApiRequestSnsPhotoDeleteDto();
        requestForSnsToken.token = token;
        requestForSnsToken.postIdentifier = postIdentifier;
        // A typed one-element array matches the parameter type doRequest expects.
        start(new ApiRequestSnsPhotoDeleteDto[]{requestForSnsToken});
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsPhotoDeleteDto[] params) {
		return invokeApi((ApiRequestSnsPhotoDeleteDto[])params);
	}

}
