/*
 * Completes a comment like request. The comment is found by the response's commentId in
 * likedCommentsMap and then removed from that map. When the status equals apiVersion, the server's
 * like count replaces the local one. Otherwise the like is rolled back and the API error or a
 * retry toast is shown. On both paths the adapter is redrawn and mLikeTask is cleared.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class CommentLikeCallback implements Callback<ApiResponseSnsPostLikeDto> {
    CommentLikeCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsPostLikeDto result) {
        // The lookup runs before the removal. A null comment (one never stored by putLikedComment)
        // skips the count updates but still goes through the status handling.
        final ApiResponseSnsCommentsCommentDto comment = owner.likedCommentsMap.get(
                    result.commentId);
        owner.removeLikedComment(result.commentId);
        if (SnsConstants.apiVersion.equals(result.status)) {
            if (comment != null) {
                comment.likeCount = result.likes.count;
            }
            owner.refreshSnsStatus();
        } else {
            // 失敗の場合
            // いいねをデクリメントする
            if (comment != null) {
                // On failure the like is undone: the count goes down by one and myLike is set back
                // to false.
                comment.likeCount = comment.likeCount - 1;
                comment.myLike = SnsConstants.flagFalse;
            }
            if (result.error == null) {
                owner.showRetryToast();
            } else {
                owner.handleApiError(result.error);
            }
        }
        owner.mCommentAdapter.notifyDataSetChanged();
        owner.mLikeTask = null;
    }

    final SnsCommentFragment owner;
}
