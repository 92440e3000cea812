/*
 * Background API task that fetches the first page of official posts and falls back to the stored
 * cache when that fetch fails. executeRequest calls the API, and mergeResponse swaps in the cached
 * copy where needed. Its result goes to OfficialPostsCallback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsOfficialPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class OfficialPostsTask extends ApiBaseTask<ApiRequestSnsOfficialPostDto, ApiResponseSnsOfficialPostsDto> {

	final OfficialPostsFragment fragment;
	
	OfficialPostsTask(OfficialPostsFragment fragment, Context context, Callback<ApiResponseSnsOfficialPostsDto> callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	/**
	 * 1ページ目のレスポンスが成功でなければ、キャッシュデータがあればそれに置き換える
	 */
	protected ApiResponseSnsOfficialPostsDto mergeWithCache(ApiResponseSnsOfficialPostsDto response, ApiRequestSnsOfficialPostDto... param) {
		// Because && binds tighter than ||, this reads as "not page 0, or a successful response".
		// Only a failed or null first-page response goes on to the cache.
		if (param[0].page != 0 || response != null && SnsConstants.apiVersion.equals(response.status)) {
			return response;
		}

		try {
			ApiResponseSnsOfficialPostsDto cached = CameranApiClient.getCachedOfficialPosts(fragment.requireActivity());
			if (cached == null) {
				return response;
			}
			// The status is replaced with the cache key so that the callback can tell cached data
			// from a live success and display it anyway. For example, a page-0 timeout with a
			// cache present returns the cached posts, marked, with a null error.
			cached.status = SnsConstants.snsJsonCacheKey;
			if (response != null && response.error != null) {
				// The server's error is kept on the cached copy, so the callback can still show it
				// alongside the cached posts.
				cached.error = response.error;
			}
			return cached;
		} catch (CoreException e) {
			Logger.error(e);
			return response;
		}
	}

	/**
	 * WEBAPIコール
	 */
	protected ApiResponseSnsOfficialPostsDto requestPosts(ApiRequestSnsOfficialPostDto... param) {
		// Stays null when the API call throws, and mergeWithCache then treats it as a failure.
		ApiResponseSnsOfficialPostsDto result = null;
		try {
			result = CameranApiClient.getOfficialPosts(fragment.requireActivity(), param[0]);
		} catch (CoreException e) {
			Logger.error(e);
		}
		return result;
	}

	@Override
	protected ApiResponseSnsOfficialPostsDto mergeResponse(ApiResponseSnsOfficialPostsDto response,
			ApiRequestSnsOfficialPostDto[] dto) {
		// WEB APIからのレスポンスをキャッシュと融合
		return mergeWithCache(response, dto);
	}

	@Override
	protected ApiResponseSnsOfficialPostsDto executeRequest(ApiRequestSnsOfficialPostDto[] params) {
		// WEB API コール
		return requestPosts(params);
	}

}
