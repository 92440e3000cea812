/*
 * Background API task that sends the SNS account activation request through CameranApiClient, with
 * the callback given at construction passed on to ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class SnsActivateTask extends ApiBaseTask<ApiRequestSnsActivateDto, ApiResponseDto> {

    final SnsSignupPopup popup;

    SnsActivateTask(SnsSignupPopup popup, Context context, Callback<ApiResponseDto> callback) {
        super(context, callback);
        this.popup = popup;
    }

    @Override
    protected ApiResponseDto doRequest(ApiRequestSnsActivateDto... dtos) {
        // Only the first request object is used; executing with none would throw
        // ArrayIndexOutOfBoundsException.
        return CameranApiClient.activateAccount(dtos[0]);
    }
}
