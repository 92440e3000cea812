/*
 * Receives the popular-posts result and installs it into PopularPostsFragment. Any non-null result
 * whose status is not the API version goes to handleApiError, and a null result shows a retry
 * toast. A fresh response and a cached one (status equal to the cache key) both get mention text
 * built and replace the grid, but only the fresh one sets the pending-more state, creates the icon
 * loader and shows the footer ad. Every path clears popularPostsTask so the next load can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.maru.mrd.IconLoader;

import calvizo.core.exception.CoreException;

class PopularPostsResultListener implements Callback<ApiResponseSnsPopularPostsDto> {
	final PopularPostsFragment fragment;

	PopularPostsResultListener(PopularPostsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseSnsPopularPostsDto dto) {
		// Progress is dismissed for every result, including null.
		fragment.dismissProgress();
		if (dto == null) {
			fragment.showRetryToast();
		} else {
			if (!SnsConstants.apiVersion.equals(dto.status)) {
				fragment.handleApiError(dto.error);
			}
		}
		if (dto == null) {
			fragment.popularPostsTask = null;
			// A null result still consumes a pending refresh, so a failed pull-to-refresh empties
			// the grid.
			fragment.clearDataForRefresh();
		} else {
			fragment.clearDataForRefresh();
			if (SnsConstants.apiVersion.equals(dto.status)) {
				// In the fresh branch, mentionUsers is read without a null check.
				for (ApiResponseSnsTimelinesPostsDto post : dto.popularPosts) {
					if (post.mentionUsers.size() > 0) {
						try {
							post.userPositions = new SparseArray<>();
							// Fills userPositions and replaces text with styled mention text; on
							// failure both are reset and the text is emptied so the post still
							// shows.
							post.text = MentionUtils.buildMentionText(post.mentionText,
									post.mentionUsers, post.userPositions, fragment.requireActivity(),
									MentionUtils.DEFAULT_STYLE);
						} catch (CoreException e) {
							post.userPositions.clear();
							post.userPositions = null;
							post.text = "";
							Logger.error(e);
						}
					}
				}

				// Old adapter rows and old DTO lists are cleared before the new list is handed
				// over.
				fragment.adapter.clearTimeline();
				fragment.clearPopularPostsData();

				fragment.adapter.setTimelinePosts(dto.popularPosts);
				fragment.popularPostsDto = dto;
				fragment.adapter.setPendingMore();

				// The icon loader is built and attached to the adapter once, on the first fresh
				// response.
				if (null == fragment.analyticsTracker) {
					fragment.analyticsTracker = new IconLoader<Integer>(
							"YOUR_ICON_AD_MEDIA_CODE",
							fragment.getActivity().getApplicationContext());
					fragment.adapter.setupIconAds(fragment.analyticsTracker);
				}
				fragment.adapter.showFooterAd();
			} else if (SnsConstants.snsJsonCacheKey.equals(dto.status)) {
				for (ApiResponseSnsTimelinesPostsDto post : dto.popularPosts) {
					// Cached posts with null or empty mentionUsers are skipped.
					if (null == post.mentionUsers || post.mentionUsers.size() <= 0) {
						continue;
					}
					try {
						post.userPositions = new SparseArray<>();
						post.text = MentionUtils.buildMentionText(post.mentionText, post.mentionUsers, post.userPositions, fragment.requireActivity(), MentionUtils.DEFAULT_STYLE);
					} catch (CoreException e) {
						post.userPositions.clear();
						post.userPositions = null;
						post.text = "";
						Logger.error(e);
					}
				}

				fragment.adapter.clearTimeline();
				fragment.clearPopularPostsData();
				
				fragment.adapter.setTimelinePosts(dto.popularPosts);
				fragment.popularPostsDto = dto;
				// Cached data is shown, but the toast asks for a retry and no pending-more state
				// or ad footer is set.
				fragment.showRetryToast();
			}
			// Also reached for statuses that match neither branch, which leaves the grid
			// unchanged.
			fragment.popularPostsTask = null;
		}
	}
}
