/*
 * Handles the result of a like request for a timeline post. A null result shows a retry toast and
 * clears every pending like. Otherwise the post is looked up in mPendingLikes by postId and
 * removed from the map. A failed status calls decrementLike and checkResponse. A success bumps the
 * account's like count, refreshes the list, logs the action and may show a review dialog.
 * mLikeTask is cleared on both branches.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

class LikeCallback implements Callback<ApiResponseSnsPostLikeDto> {

    LikeCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseSnsPostLikeDto resultDto) {
        if (resultDto == null) {
            owner.showRetryToast();
            if (owner.mPendingLikes != null)
                owner.mPendingLikes.clear();
            owner.mLikeTask = null;
        } else {
            // Fetched before removePendingLike, so the post is still available for decrementLike
            // or the count update after it leaves the map.
            ApiResponseSnsTimelinesPostsDto post = (ApiResponseSnsTimelinesPostsDto) owner.mPendingLikes.get(resultDto.postId);
            owner.removePendingLike(resultDto.postId);
            // Any status other than SnsConstants.apiVersion is handled as a failure here.
            if (!SnsConstants.apiVersion.equals(resultDto.status)) {
                owner.decrementLike(post);
                owner.checkResponse(resultDto);
            } else {
                if (owner.mAccount != null){
                    owner.mAccount.account.likePhotosCount++;
                }
                owner.mAdapter.notifyDataSetChanged();
                owner.runActionForCode(1);
                LinkedHashMap<LogParam, String> params = null;
                if (post != null) {
                    // The server's like count replaces the locally adjusted one.
                    post.likeCount = resultDto.likes.count;
                    if (post.user != null) {
                        owner.logTargetAction(post.user.identifier, ActivityLogger.getTargetSegment(owner.context, post.user.identifier, post.user.userType));
                        params = new LinkedHashMap<LogParam, String>();
                        params.put(LogParam.user_id, post.user.identifier);
                        params.put(LogParam.photo_id, post.identifier);
                    }
                }
                // params stays null when the post or its user is unknown, so the action log then
                // goes out without user and photo ids.
                owner.sendActionLog(1, params);
                try {
                    // Runs after each successful like; a CoreException from it is only logged.
                    ReviewDialog.showDialog(owner.requireFragmentManager(), owner.requireActivity());
                } catch (CoreException coreexception) {
                    Logger.error(coreexception);
                }
            }
            owner.mLikeTask = null;
        }
    }

    final TimelineFragment owner;
}
