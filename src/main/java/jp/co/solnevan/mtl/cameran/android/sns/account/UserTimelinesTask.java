/*
 * Background API task for a user's profile timeline. doRequest sends the first request through
 * CameranApiClient.getUserTimelines. processResponse passes that response and the requests to
 * mergeUserTimelinesResponse, which may substitute the cached user timeline marked with status
 * SnsConstants.snsJsonCacheKey. Unlike SnsTimelinesTask, the cache decision compares the requested
 * id with the owning fragment's userInfoManager.getUniqueId.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class UserTimelinesTask extends ApiBaseTask {

    UserTimelinesTask(TimelineFragment timelinefragment, Context context, Callback callback) {
        super(context, callback);
        owner = timelinefragment;
    }

    protected ApiResponseSnsUserTimelinesDto mergeUserTimelinesResponse(ApiResponseSnsUserTimelinesDto res, ApiRequestSnsUserTimelinesDto req[]) {
        boolean foundUserTimelines = false;
        try {
            // The live response is kept when its status matches apiVersion, or when the requested
            // id differs from the own account id; for the owner's own id a failed or
            // null response is replaced by the cache.
            if ((res != null && SnsConstants.apiVersion.equals(res.status)) || !req[0].id.equals(owner.userInfoManager.getUniqueId()))
                foundUserTimelines = true;
            if (!foundUserTimelines) {
                // Example: for the owner's own id, a null response with a cache present returns
                // the cache, while with no cache null is returned.
                ApiResponseSnsUserTimelinesDto cachedRes = CameranApiClient.getCachedUserTimelines(context);
                if (cachedRes != null) {
                    cachedRes.status = SnsConstants.snsJsonCacheKey;
                    // The live error travels with the cached copy, so UserTimelinesCallback's
                    // checkResponse still receives it.
                    if (res != null && res.error != null)
                        cachedRes.error = res.error;
                    res = cachedRes;
                }
            }
        } catch (CoreException e) {
            // A CoreException is logged, and whatever res holds at that point is returned.
            Logger.error(e);
        }
        return res;
    }

    protected ApiResponseSnsUserTimelinesDto fetchUserTimelines(ApiRequestSnsUserTimelinesDto esr[]) {
        // Only the first request is used; an empty array throws ArrayIndexOutOfBoundsException.
        ApiRequestSnsUserTimelinesDto rec = esr[0];
        return CameranApiClient.getUserTimelines(context, rec);
    }

    @Override
    protected ApiResponseDto processResponse(ApiResponseDto responseDto, ApiRequestDto requestDtos[]) {
        ApiResponseSnsUserTimelinesDto rus = (ApiResponseSnsUserTimelinesDto) responseDto;
        // The cast needs the array object itself to be ApiRequestSnsUserTimelinesDto[] at runtime.
        ApiRequestSnsUserTimelinesDto req[] = (ApiRequestSnsUserTimelinesDto[]) requestDtos;
        return mergeUserTimelinesResponse(rus, req);
    }

    @Override
    protected ApiResponseDto doRequest(ApiRequestDto reqs[]) {
        return fetchUserTimelines((ApiRequestSnsUserTimelinesDto[]) reqs);
    }

    final TimelineFragment owner;
}
