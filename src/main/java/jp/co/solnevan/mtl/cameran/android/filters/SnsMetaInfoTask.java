/*
 * API task that StartupLogger.requestSnsMetaInfo starts with a single request whose token is the
 * device setting value. sendRequest delegates to fetchLogData, and the listener given to the
 * constructor, a LogDataCallback in that caller, is passed on to ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLogDataDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * ユーザーメタ情報を取得するタスク。
 */
class SnsMetaInfoTask extends ApiBaseTask<ApiRequestDto, ApiResponseSnsLogDataDto> {

	final StartupLogger scope;

	SnsMetaInfoTask(StartupLogger scope, Context context, Callback<ApiResponseSnsLogDataDto> listener) {
		super(context, listener);
		this.scope = scope;
	}

	@Override
	protected ApiResponseSnsLogDataDto sendRequest(ApiRequestDto... param) {
		return fetchLogData(param);
	}

	/**
	 * ユーザーメタ情報をリクエストするAPIを呼び出し、結果を受け取る。
	 * @param requests
	 * @return
	 */
	protected ApiResponseSnsLogDataDto fetchLogData(ApiRequestDto... requests) {
		// Only the first request is used, and calling with no arguments would throw
		// ArrayIndexOutOfBoundsException.
		return CameranApiClient.getUserMetaInfo(requests[0]);
	}
}
