/*
 * Handles the result of an unlike request. The post is looked up in mPendingLikes by postId and
 * removed from the map. Success lowers the account's like-photo count, takes the server's like
 * count and may show a review dialog. Failure calls incrementLike on the post and reports the
 * error. mUnlikeTask is cleared on both branches.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

class UnlikeCallback implements Callback<ApiResponseSnsPostLikeDto> {

    UnlikeCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseSnsPostLikeDto resultDto) {
        // Unlike LikeCallback, a null result leaves mPendingLikes untouched.
        if (resultDto == null) {
        owner.showRetryToast();
        owner.mUnlikeTask = null;
        } else {
        ApiResponseSnsTimelinesPostsDto post = (ApiResponseSnsTimelinesPostsDto)owner.mPendingLikes.get(resultDto.postId);
        owner.removePendingLike(resultDto.postId);
        if (SnsConstants.apiVersion.equals(resultDto.status)) {
            if (owner.mAccount != null) {
            owner.mAccount.account.likePhotosCount--;
            // The adapter is refreshed only when mAccount is present.
            owner.mAdapter.notifyDataSetChanged();
            }
            if (post != null)
            post.likeCount = resultDto.likes.count;
            try {
                // A CoreException from showing the review dialog is only logged.
                ReviewDialog.showDialog(owner.requireFragmentManager(), owner.requireActivity());
            } catch (CoreException coreexception) {
                Logger.error(coreexception);
            }
        } else {
            if (post!=null)
                owner.incrementLike(post);
            // A failure with no error object still gives feedback through the retry toast.
            if (resultDto.error == null)
                owner.showRetryToast();
            else
                owner.handleApiError(resultDto.error);
        }
        owner.mUnlikeTask = null;
        }
    }

    final TimelineFragment owner;
}
