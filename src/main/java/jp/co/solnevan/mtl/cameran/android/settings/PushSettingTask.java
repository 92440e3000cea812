/*
 * Sends a push-setting update through CameranApi.updatePushSetting as an ApiBaseTask, with the
 * response going to the callback passed to the constructor.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestPushSettingDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PushSettingTask extends ApiBaseTask<ApiRequestPushSettingDto, ApiResponseDto> {
	final SnsSettingsFragment owner;
	
	PushSettingTask(SnsSettingsFragment t, Context context, Callback<ApiResponseDto> callback) {
		super(context, callback);
		owner = t;
	}

	/**
	 * Only params[0] is sent; extra elements are ignored, and an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ApiResponseDto requestPushSetting(ApiRequestPushSettingDto... params) {
		return CameranApi.updatePushSetting(params[0]);
	}
	
	@Override
	protected ApiResponseDto doRequest(ApiRequestPushSettingDto[] params) {
		return requestPushSetting((ApiRequestPushSettingDto[])params);
	}

}
