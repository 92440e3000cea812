/*
 * Merges a profile-timeline response into userTimelineDto and the adapter, and sets
 * hasMoreTimeline. checkResponse runs first for every result. hasMoreTimeline starts false and is
 * set back to true for a null, cached or unrecognised result, or for a live page that adds
 * nothing. A live page is appended, or becomes the list when none is loaded yet. Cached data is
 * used only when nothing is loaded.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class UserTimelinesCallback implements Callback<ApiResponseSnsUserTimelinesDto> {

    UserTimelinesCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseSnsUserTimelinesDto resultDto) {
        Logger.debug(TimelineFragment.TAG, "mUserTimelinesCallback onFinishTask");
        
        owner.stopPullRefresh();
        owner.checkResponse(resultDto);
        // Reset before branching, so only the paths below that set it back to true leave it true.
        owner.hasMoreTimeline = false;
        if (resultDto == null) {
            owner.hasMoreTimeline = true;
            owner.updateFooter();
            owner.userTimelineTask = null;
            owner.clearForRefresh();
        } else {
            owner.clearForRefresh();
            if (SnsConstants.apiVersion.equals(resultDto.status)) {
                int oldPostCount = 0;
                // Taken before the merge to detect a page that added no posts.
                if (owner.userTimelineDto != null && owner.userTimelineDto.userFeed != null)
                    oldPostCount = owner.userTimelineDto.userFeed.size();
                // An empty live page adjusts the footer height and leaves hasMoreTimeline false.
                if (resultDto.userFeed == null || resultDto.userFeed.size() <= 0) {
                owner.mAdapter.showFooterAdjustHeight();
                owner.updateFooter();
                } else {
                int newPostCount=0;
                if (owner.userTimelineDto == null) {
                    owner.appendAdPost(resultDto.userFeed);
                    owner.userTimelineDto = resultDto;
                owner.mAdapter.setTimelinePosts(owner.userTimelineDto.userFeed);
                newPostCount = owner.userTimelineDto.userFeed.size();
                } else if (owner.userTimelineDto != null) {
                    if (owner.userTimelineDto.userFeed != null) {
                        owner.appendAdPost(resultDto.userFeed);
                        owner.userTimelineDto.userFeed.addAll(resultDto.userFeed);
                        owner.mAdapter.notifyDataSetChanged();
                   }
                   newPostCount = owner.userTimelineDto.userFeed.size();
                }
                // An oldPostCount of 0 is excluded, so a first page never counts as unchanged. For
                // example, 20 posts before and 20 after sets hasMoreTimeline to true.
                if (oldPostCount != 0 && oldPostCount == newPostCount) {
                    owner.hasMoreTimeline = true;
                    owner.updateFooter();
                }
                }
                // Any page size other than 10, including an empty or null feed, schedules
                // refreshAfterDelay.
                if (resultDto.userFeed == null || resultDto.userFeed.size() != 10)
                    owner.refreshAfterDelay();
            } else if (SnsConstants.snsJsonCacheKey.equals(resultDto.status)) {
                // A cached feed is shown only when no profile timeline is loaded; otherwise the
                // current list stays as it is.
                if (owner.userTimelineDto == null) {
                    owner.appendAdPost(resultDto.userFeed);
                    owner.userTimelineDto = resultDto;
                    owner.mAdapter.setTimelinePosts(owner.userTimelineDto.userFeed);
                }
                owner.hasMoreTimeline = true;
                owner.updateFooter();
                owner.showRetryToast();
            } else {
                owner.hasMoreTimeline = true;
                owner.updateFooter();
            }
            // Cleared on every non-null path; the null branch clears it above.
            owner.userTimelineTask = null;
        }
    }

    final TimelineFragment owner;
}
