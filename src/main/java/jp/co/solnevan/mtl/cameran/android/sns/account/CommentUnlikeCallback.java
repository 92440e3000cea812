/*
 * Completes a comment unlike request in the same way as CommentLikeCallback. The comment is taken
 * out of likedCommentsMap by the response's commentId. On success its count is replaced by the
 * server value and action log 1 is recorded. On failure the unlike is reverted and an error or a
 * retry toast is shown. The adapter is redrawn and mUnlikeTask is cleared on both paths.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class CommentUnlikeCallback implements Callback<ApiResponseSnsPostLikeDto> {
    CommentUnlikeCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsPostLikeDto result) {
        final ApiResponseSnsCommentsCommentDto comment = owner.likedCommentsMap.get(
                    result.commentId);
        owner.removeLikedComment(result.commentId);
        if (SnsConstants.apiVersion.equals(result.status)) {
            if (comment != null) {
                comment.likeCount = result.likes.count;
            }
            // アクションログ
            owner.runActionForCode(1);
            // パラメータ追加
            if (comment != null) {
                // LinkedHashMap keeps insertion order, so user_id comes before com_id in the log
                // parameters.
                final LinkedHashMap<LogParam, String> params = new LinkedHashMap<>();
                params.put(LogParam.user_id, comment.user.identifier);
                params.put(LogParam.com_id, comment.identifier);
                owner.sendActionLog(1, params);
            } else {
                // With no comment to describe, the log is still sent, with a null parameter map.
                // The cast gives the null the LinkedHashMap type for this call.
                owner.sendActionLog(1,
                                    (LinkedHashMap<LogParam, String>) null);
            }
            owner.refreshSnsStatus();
        } else {
            // 失敗の場合
            // いいねをインクリメントする
            if (comment != null) {
                // This reverts the earlier unlike: the count goes up and myLike returns to
                // true.
                comment.likeCount = comment.likeCount + 1;
                comment.myLike = SnsConstants.flagTrue;
            }
            if (result.error == null) {
                owner.showRetryToast();
            } else {
                owner.handleApiError(result.error);
            }
        }
        owner.mCommentAdapter.notifyDataSetChanged();
        owner.mUnlikeTask = null;
    }

    final SnsCommentFragment owner;
}
