/*
 * Background API task for the trends page. sendRequest fetches posts for the request's identifier
 * and turns a CoreException into a logged null. handleResult swaps in cached posts when a
 * first-page request fails. The cached response is tagged with status snsJsonCacheKey, which the
 * fragment's onResult and onViewReady test to tell cached data from live data.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class TrendsNewTask extends ApiBaseTask<ApiRequestSnsTrendsNewDto, ApiResponseSnsTrendsNewDto>
{
	final SnsTrendsNewFragment owner;
	
    TrendsNewTask(SnsTrendsNewFragment owner, Context ctxt,
            Callback<ApiResponseSnsTrendsNewDto> callback) {
        super(ctxt, callback);
        this.owner = owner;
    }

    @Override
    protected ApiResponseSnsTrendsNewDto sendRequest(ApiRequestSnsTrendsNewDto... params) {
        ApiResponseSnsTrendsNewDto result = null;
        try {
            // Only the first request in params is used.
            result = CameranApiClient.getNewPosts(owner.requireActivity(), params[0]);
        } catch (CoreException e) {
            Logger.logException(e);
        }
        return result;
    }
    
    @Override
    protected ApiResponseSnsTrendsNewDto handleResult(ApiResponseSnsTrendsNewDto result,
            ApiRequestSnsTrendsNewDto... params) {
        ApiResponseSnsTrendsNewDto temp = result;
        
        // The first page falls back to the cached posts when the request did not succeed
        boolean mustGetCache = false;
        // Only identifier "0" (first page or reload) falls back to the cache; a failed later page
        // is passed on unchanged.
        if ("0".equals(params[0].identifier)) {
            if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
                mustGetCache = true;
            }
        }

        if (mustGetCache) {
            try {
                temp = CameranApiClient.getCachedNewPosts(owner.requireActivity());
                if (temp == null) {
                    // With no cache available, the live result is returned, even if it is null.
                    return result;
                }
                
                temp.status = SnsConstants.snsJsonCacheKey;
                // Copying the live error lets onResult call handleApiError for the failure while
                // still showing the cached posts.
                if (result != null && result.error != null) {
                    temp.error = result.error;
                }
                result = temp;
            } catch (CoreException e) {
                // If reading the cache throws, result has not been replaced yet, so the live
                // result is returned.
                Logger.logException(e);
            }
        }

        return result;
    }
}
