/*
 * API task that fetches the filter download list for one incentive. requestFilterInfo packs the
 * token and incentive id into a request and starts the task. sendRequest forwards the request
 * array to fetchFilterInfo, which calls CameranApiClient.getIncentiveInfo and returns the list for
 * the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestInsentiveInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class FilterInfoTask extends ApiBaseTask {

    final IncentiveManager owner;

    public FilterInfoTask(IncentiveManager owner, Context context, Callback<ApiResponseFilterDLDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    protected ApiResponseFilterDLDto fetchFilterInfo(ApiRequestInsentiveInfoDto... params) {
        // Only the first request is sent and any further ones are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return CameranApiClient.getIncentiveInfo(params[0]);
    }

    /**
     * 達成したインセンティブに対応したフィルタダウンロードリスト取得API(=fetchFilterInfo())を叩く
     */
    public void requestFilterInfo(String token, int incentiveId) {
        ApiRequestInsentiveInfoDto dto = new ApiRequestInsentiveInfoDto();
        dto.token = token;
        dto.incentiveIdentifier = incentiveId;
        // IncentiveManager.loadFilters creates a new task for each call of this method.
        this.start(dto);
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto... params) {
        return this.fetchFilterInfo((ApiRequestInsentiveInfoDto[]) (Object[]) params);
    }
}
