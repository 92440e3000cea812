/*
 * Sends a block request through CameranApiClient.addBlockUser. doRequest narrows the request
 * array, and callBlockUser sends its first element and returns the client's response unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsBlockUserTask extends ApiBaseTask{

	public SnsBlockUserTask(Context context, Callback listener) {
		super(context, listener);
	}
	
	protected ApiResponseSnsBlockDto callBlockUser(ApiRequestSnsBlockUserDto... arg0) {
        // Only arg0[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.addBlockUser(arg0[0]);
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The task must be started with an ApiRequestSnsBlockUserDto[] array, or this cast throws
		// ClassCastException.
		return callBlockUser((ApiRequestSnsBlockUserDto[])params);
	}

}
