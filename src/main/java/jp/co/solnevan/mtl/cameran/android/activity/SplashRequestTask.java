/*
 * API task for the splash screen that sends the first request DTO to
 * CameranApiClient.startupAccount and returns its response. The context and callback go straight
 * to ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class SplashRequestTask extends ApiBaseTask<ApiRequestDto, ApiResponseDto> {
    final SplashActivity activity;

    SplashRequestTask(SplashActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto... params) {
        // At least one param is required; calling with none throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.startupAccount(params[0]);
    }
}
