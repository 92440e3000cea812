/*
 * Fetches a find-friends result through CameranApiClient.getFindFriends. It passes the context
 * field inherited from ApiBaseTask together with the first request element. No cast is done, so
 * any ApiRequestDto subtype is accepted.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsPostFindFriendsTask extends ApiBaseTask {

	public SnsPostFindFriendsTask(Context context, Callback listener) {
		super(context, listener);
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		return invokeApi(params);
	}

	protected ApiResponseSnsPostFindFriendsDto invokeApi(ApiRequestDto... params) {
		// params[0] must exist; an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.getFindFriends(context, params[0]);
	}

}
