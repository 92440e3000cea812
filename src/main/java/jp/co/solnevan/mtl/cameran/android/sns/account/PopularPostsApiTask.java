/*
 * Background task that loads one page of popular posts for PopularPostsFragment and falls back to
 * cached JSON when the first page fails. sendRequest calls the API with the first request DTO;
 * handleResult may swap a missing or failed first-page result for the cached copy. A cached result
 * gets the cache key as its status, which PopularPostsResultListener uses to tell cached data from
 * a fresh response.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPopularPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class PopularPostsApiTask extends ApiBaseTask {
	final PopularPostsFragment fragment;

	PopularPostsApiTask(PopularPostsFragment fragment, Context context, Callback<ApiResponseSnsPopularPostsDto> listener) {
		super(context, listener);
		this.fragment = fragment;
	}

	protected ApiResponseSnsPopularPostsDto loadCachedResponse(ApiResponseSnsPopularPostsDto result,
			ApiRequestSnsPopularPostDto... params) {
		// Only page 0 uses the cache, and only when there is no result or its status is not the
		// API version; e.g. a page-0 error response is replaced, a page-1 error is returned as is.
		if (params[0].page == 0 && (null == result || !SnsConstants.apiVersion.equals(result.status))) {

			// JSONキャッシュチェック
			try {
				Context appContext = fragment.requireActivity().getApplicationContext();
				ApiResponseSnsPopularPostsDto postsDto = CameranApiClient.getCachedPopularPosts(appContext);
				if (null != postsDto) {
					// The cache key in status marks the data as cached, so the listener shows it
					// with a retry toast.
					postsDto.status = SnsConstants.snsJsonCacheKey;
					// The server error is carried over so the listener can still hand it to
					// handleApiError.
					if (null != result && null != result.error) {
						postsDto.error = result.error;
					}
					result = postsDto;
				}
			} catch (CoreException e) {
				Logger.error(e);
			}
		}
		return result;
	}

	/**
	 * Uses only params[0]; a CoreException is logged and yields null, which the listener treats as
	 * a failed load.
	 */
	protected ApiResponseSnsPopularPostsDto fetchPopularPosts(ApiRequestSnsPopularPostDto... params) {
		ApiResponseSnsPopularPostsDto result = null;
		try {
			Context appContext = fragment.requireActivity().getApplicationContext();
			ApiRequestSnsPopularPostDto popularPostParams = params[0];
			result = CameranApiClient.getPopularPosts(appContext, popularPostParams);
		} catch (CoreException e) {
			Logger.error(e);
		}
		return result;
	}

	@Override
	protected ApiResponseDto handleResult(ApiResponseDto result, ApiRequestDto[] params) {
		return loadCachedResponse((ApiResponseSnsPopularPostsDto) result,
				(ApiRequestSnsPopularPostDto[]) params);
	}

	@Override
	protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
		return fetchPopularPosts((ApiRequestSnsPopularPostDto[]) params);
	}
}
