/*
 * Background task for the account refresh call. executeInBackground passes the request array to
 * callRefreshApi, which sends its first element through CameranApiClient. The reply goes to the
 * callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountRefleshDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RefreshRequestTask extends ApiBaseTask<ApiRequestSnsAccountRefleshDto, ApiResponseDto> {
    final SnsAccountRefreshFragment fragment;

    RefreshRequestTask(SnsAccountRefreshFragment fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    protected ApiResponseDto callRefreshApi(ApiRequestSnsAccountRefleshDto... params) {
        // Needs at least one request; the fragment starts the task with a single DTO.
        return CameranApiClient.refreshAccount(params[0]);
    }

    @Override
    protected ApiResponseDto executeInBackground(ApiRequestSnsAccountRefleshDto[] params) {
        return callRefreshApi((ApiRequestSnsAccountRefleshDto[])params);
    }
}
