/*
 * API task for the repair step. sendRequest passes the token-only request to fetchFilterInfo,
 * which calls CameranApiClient.getIncentiveList and returns the incentive list for the callback
 * given at construction, RepairCallback when IncentiveManager creates it.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class RepairTask extends ApiBaseTask {
    final IncentiveManager owner;

    RepairTask(IncentiveManager owner, Context context, Callback<ApiResponseIncentiveFilterDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto... params) {
        return this.fetchFilterInfo(params);
    }

    protected ApiResponseIncentiveFilterDto fetchFilterInfo(ApiRequestDto... params) {
        // Only params[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.getIncentiveList(params[0]);
    }
}
