/*
 * Background API task that loads the home timeline and may swap a failed result for the cached
 * timeline. doRequest sends the first request through CameranApiClient.getTimelines, and
 * processResponse then hands the response to mergeTimelinesResponse. A cached result is marked
 * with status SnsConstants.snsJsonCacheKey, which TimelinesCallback treats as a cache hit.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsTimelinesTask extends ApiBaseTask {

    SnsTimelinesTask(TimelineFragment timelinefragment, Context context, Callback callback) {
        super(context, callback);
        owner = timelinefragment;
    }

    protected ApiResponseSnsTimelinesDto mergeTimelinesResponse(ApiResponseSnsTimelinesDto res, ApiRequestSnsTimelinesDto req[]) {
        boolean foundTimelines = false;
        // The network result is kept when it succeeded or when the first request's identifier is
        // not "0"; only then is the cache not consulted.
        if (ApiErrorHandler.isSuccess(res) || !"0".equals(req[0].identifier))
            foundTimelines = true;
        if (!foundTimelines) {
            // Reached only for a failed request whose identifier is "0". When no cache exists, the
            // failed or null response is returned unchanged.
            ApiResponseSnsTimelinesDto cachedRes = CameranApiClient.getCachedTimelines(context);
            if (cachedRes != null) {
                cachedRes.status = SnsConstants.snsJsonCacheKey;
                // The live error is copied onto the cached copy, so TimelinesCallback still passes
                // it to handleApiError alongside the cached posts.
                if (res != null && res.error != null)
                    cachedRes.error = res.error;
                res = cachedRes;
            }
        }
        return res;
    }

    protected ApiResponseSnsTimelinesDto fetchTimelines(ApiRequestSnsTimelinesDto req[]) {
        // Only the first request is sent; an empty array throws ArrayIndexOutOfBoundsException.
        ApiRequestSnsTimelinesDto rec = req[0];
        return CameranApiClient.getTimelines(context, rec);
    }

    @Override
    protected ApiResponseDto processResponse(ApiResponseDto resultDto, ApiRequestDto requestDtos[]) {
        ApiResponseSnsTimelinesDto rec = (ApiResponseSnsTimelinesDto) resultDto;
        // The cast needs the array object itself to be ApiRequestSnsTimelinesDto[] at runtime.
        ApiRequestSnsTimelinesDto req[] = (ApiRequestSnsTimelinesDto[]) requestDtos;
        return mergeTimelinesResponse(rec, req);
    }

    @Override
    protected ApiResponseDto doRequest(ApiRequestDto reqs[]) {
        return fetchTimelines((ApiRequestSnsTimelinesDto[]) reqs);
    }

    final TimelineFragment owner;
}
