/*
 * Merges a home-timeline response into the fragment's timelineDto and adapter. onResult stops
 * progress and pull refresh, then validates through checkResponse. It then either merges live
 * posts via appendPosts or shows the cached list with a retry toast. appendPosts sets the first
 * page or appends later pages. When reachedEnd was set by DelayedRefreshTask, it instead diffs the
 * incoming posts against the current list and puts the result at the top. timelineTask is cleared
 * in a finally block, so it is reset even if an exception escapes.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.http.CollectionUtils;

class TimelinesCallback implements Callback<ApiResponseSnsTimelinesDto> {

    TimelinesCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    private void appendPosts(ApiResponseSnsTimelinesDto timelines) {
        try {
        if (timelines == null)
            return;
        if (CollectionUtils.isNullOrEmpty(timelines.posts))
            return;
        
        // Measured before merging, so the footer check below can tell whether the list grew.
        int oldPostCount=0;
        if (owner.timelineDto != null && owner.timelineDto.posts != null)
            oldPostCount = owner.timelineDto.posts.size();
    
    if (owner.timelineDto == null) {
        owner.appendAdPost(timelines.posts);
        owner.timelineDto = timelines;
        owner.mAdapter.setTimelinePosts(timelines.posts);
    } else if (owner.timelineDto != null && owner.timelineDto.posts != null) {
        // Without reachedEnd the batch is taken as the next page and appended at the end.
        if (!owner.reachedEnd) {
            owner.appendAdPost(timelines.posts);
            owner.timelineDto.posts.addAll(timelines.posts);
            owner.mAdapter.notifyDataSetChanged();
        } else {
            // The flag is consumed here, so the next fetch appends again unless DelayedRefreshTask
            // sets it anew.
            owner.reachedEnd = false;
            List<ApiResponseSnsTimelinesPostsDto> newPosts = ApiResponseSnsTimelinesPostsDto.diff(owner.timelineDto.posts, timelines.posts);
            // An empty diff returns early, skipping the footer and delayed-refresh checks below.
            if (newPosts.size() == 0)
                return;
            // When the diff is as large as the whole batch, the list is replaced by the batch
            // rather than prepended to.
            if (newPosts.size() == timelines.posts.size()) {
                owner.appendAdPost(timelines.posts);
                owner.timelineDto.posts = timelines.posts;
                owner.mAdapter.notifyDataSetChanged();
            } else {
                owner.appendAdPost(newPosts);
                owner.timelineDto.posts.addAll(0, newPosts);
                // The scroll position is captured before the adapter change and restored one row
                // lower. For example, first visible 3 at offset -20 becomes setSelectionFromTop(4,
                // -20).
                int firstVisible = owner.listView.getFirstVisiblePosition();
                int distanceFromTop = owner.listView.getChildAt(0).getTop();
                owner.mAdapter.notifyDataSetChanged();
                owner.listView.setSelectionFromTop(firstVisible + 1, distanceFromTop);
            }
        }
    }
    int newPostCount=0;
    if (owner.timelineDto.posts != null)
        newPostCount = owner.timelineDto.posts.size();
    // An unchanged size shows the footer refresh control; for example, 22 posts before and 22
    // after.
    if (oldPostCount == newPostCount)
        owner.mAdapter.showFooterRefresh();
    // Any batch size other than 11 schedules refreshAfterDelay; a batch of exactly 11 does not.
    if (timelines.posts.size() != 11)
        owner.refreshAfterDelay();
    } catch (Exception e ) {
        Logger.error(e);
    }
    }

    /**
     * Returns true only for a live success or a cached result. Every path calls clearForRefresh,
     * and a null or any other status also shows the footer refresh control.
     */
    private boolean checkResponse(ApiResponseSnsTimelinesDto resultDto) {
        boolean rc = false;
        if (resultDto==null) {
        owner.showRetryToast();
        owner.mAdapter.showFooterRefresh();
        owner.clearForRefresh();
        } else {
        // A cached result also reaches handleApiError here, carrying the live error that
        // SnsTimelinesTask copied onto it.
        if (!SnsConstants.apiVersion.equals(resultDto.status))
            owner.handleApiError(resultDto.error);
        owner.clearForRefresh();
        if (SnsConstants.apiVersion.equals(resultDto.status) || SnsConstants.snsJsonCacheKey.equals(resultDto.status))
            rc = true;
        else
            owner.mAdapter.showFooterRefresh();
        }
        return rc;
    }

    @Override
    public void onResult(ApiResponseSnsTimelinesDto resultDto) {
        try {
        owner.dismissProgress();
        owner.stopPullRefresh();
        if (!checkResponse(resultDto))
            return;
    
    if (SnsConstants.apiVersion.equals(resultDto.status)) {
        // An empty live result schedules a delayed refresh and leaves the list untouched.
        if (resultDto.posts == null || resultDto.posts.size() <= 0) 
            owner.refreshAfterDelay();
        else {
            owner.fillMentionText(resultDto.posts);
            appendPosts(resultDto);
        }
    } else if (SnsConstants.snsJsonCacheKey.equals(resultDto.status)) {
        // Cached posts replace whatever timelineDto held, unlike the live path, which appends.
        owner.appendAdPost(resultDto.posts);
        owner.fillMentionText(resultDto.posts);
        owner.mAdapter.setTimelinePosts(resultDto.posts);
        owner.timelineDto = resultDto;
        owner.mAdapter.showFooterRefresh();
        owner.showRetryToast();
    }
    } finally {
        owner.timelineTask = null;
    }
    
    }

    final TimelineFragment owner;
}
