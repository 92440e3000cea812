/*
 * API task that registers an achieved incentive. sendRequest passes the token-and-id request to
 * fetchIncentiveInfo, which calls CameranApiClient.addIncentive and returns the plain response for
 * the callback given at construction, AuthSaveCallback when IncentiveManager creates it.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestInsentiveInfoDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * インセンティブ登録API
 */
class IncentiveInfoTask extends ApiBaseTask<ApiRequestInsentiveInfoDto, ApiResponseDto> {

    final IncentiveManager owner;

    IncentiveInfoTask(IncentiveManager owner, Context context, Callback<ApiResponseDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    protected ApiResponseDto fetchIncentiveInfo(ApiRequestInsentiveInfoDto... params) {
        // Reads only params[0]; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.addIncentive(params[0]);
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestInsentiveInfoDto... params) {
        // The cast through Object[] hands the varargs array to fetchIncentiveInfo as it is.
        return this.fetchIncentiveInfo((ApiRequestInsentiveInfoDto[]) (Object[]) params);
    }
}
