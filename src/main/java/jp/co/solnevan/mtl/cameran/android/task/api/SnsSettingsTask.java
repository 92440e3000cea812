/*
 * Fetches the user's SNS settings with a token through the ApiBaseTask request flow.
 * requestSnsSettings builds the request and starts the task, and sendRequest passes the first
 * parameter to CameranApiClient.getSnsSettings. The response is handed back as it is, with no
 * extra processing.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsSettingsTask extends ApiBaseTask<ApiRequestSnsSettingsDto, ApiResponseSnsSettingsDto> {

	public SnsSettingsTask(Context context, Callback listener) {
		super(context, listener);
	}

	@Override
	protected ApiResponseSnsSettingsDto sendRequest(ApiRequestSnsSettingsDto[] params) {
		return fetchSnsSettings((ApiRequestSnsSettingsDto[])params);
	}

	public void requestSnsSettings(String token) {
		ApiRequestSnsSettingsDto param = new ApiRequestSnsSettingsDto();
		param.token = token;

		start(param);
	}

	protected ApiResponseSnsSettingsDto fetchSnsSettings(ApiRequestSnsSettingsDto... param) {
		// Only the first request parameter is sent.
		return CameranApiClient.getSnsSettings(param[0]);
	}

}
