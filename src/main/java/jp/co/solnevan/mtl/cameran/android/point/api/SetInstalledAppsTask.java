/*
 * Sends the installed-app id list built by sendInstalledApps. The base task calls callApi with its
 * requests, which forwards them to setInstalledApps; that method sends only requests[0] to the API
 * client and returns the generic response for ActivationTokenCallback.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSetInstalledAppsDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class SetInstalledAppsTask extends ApiBaseTask<ApiRequestRWDSetInstalledAppsDto, ApiResponseDto> {
    final RewardGetPointFragment2 fragment;

    SetInstalledAppsTask(RewardGetPointFragment2 fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestRWDSetInstalledAppsDto[] requests) {
        return setInstalledApps((ApiRequestRWDSetInstalledAppsDto[]) requests);
    }

    protected ApiResponseDto setInstalledApps(ApiRequestRWDSetInstalledAppsDto... requests) {
        return CameranApiClient.setInstalledApps(requests[0]);
    }
}
