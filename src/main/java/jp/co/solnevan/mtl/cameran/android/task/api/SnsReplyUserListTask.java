/*
 * Fetches reply users through CameranApiClient.getReplyUsers. doRequest narrows the request array
 * to ApiRequestSnsReplyUserListDto[], and invokeApi sends its first element and returns the
 * client's response unchanged. The class has no builder method, so the request array comes from
 * outside the class and must already have that runtime type.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 返信一覧を取得するタスクです。<br>
 *
 */
public class SnsReplyUserListTask extends ApiBaseTask {

	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
    public SnsReplyUserListTask(Context context, Callback listener) {
        super(context, listener);
    }

    protected ApiResponseSnsReplyUsersDto invokeApi(ApiRequestSnsReplyUserListDto... params) {
        // An empty array throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.getReplyUsers(params[0]);
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		return invokeApi((ApiRequestSnsReplyUserListDto[])params);
	}
}
