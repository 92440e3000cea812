/*
 * Sends an SNS account activation request through the API client and hands the response to the
 * callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class ActivateSnsTask extends ApiBaseTask<ApiRequestSnsActivateDto, ApiResponseDto> {

    final SnsSignupPopup popup;

    ActivateSnsTask(SnsSignupPopup popup, Context context,
                            Callback<ApiResponseDto> cb) {
        super(context, cb);
        this.popup = popup;
    }

    /**
     * Only params[0] is sent, so callers must pass at least one DTO; any extra ones are ignored.
     */
    @Override
    protected ApiResponseDto sendRequest(ApiRequestSnsActivateDto... params) {
        return CameranApiClient.activateAccount(params[0]);
    }
}
