/*
 * Fetches the point grant ids the server reports as already achieved. The fragment starts this
 * task with one request, and the base task passes the typed response to the callback it was built
 * with.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetAchievedPointGrantIdListDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class AchievedPointIdsTask extends ApiBaseTask {
    final RewardGetPointFragment2 fragment;

    AchievedPointIdsTask(RewardGetPointFragment2 fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    @Override
    protected ApiResponseDto doRequest(ApiRequestDto[] requests) {
        return requestAchievedPointIds(requests);
    }

    /**
     * Reads only requests[0], so at least one request must be passed; any extra entries are never
     * sent.
     */
    protected ApiResponseRWDGetAchievedPointGrantIdListDto requestAchievedPointIds(ApiRequestDto... requests) {
        return CameranApiClient.getAchievedPointGrantIds(requests[0]);
    }
}
