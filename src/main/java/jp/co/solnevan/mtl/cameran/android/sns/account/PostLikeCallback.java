/*
 * Finishes a like request for mLikedPost. On a success status it logs the target user, stores the
 * server's like count, redraws the list and records action log 1. Otherwise it lowers the
 * optimistic count and passes the response to checkResponse. mLikedPost and mLikeTask are cleared
 * on both paths.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PostLikeCallback implements Callback<ApiResponseSnsPostLikeDto> {
    PostLikeCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsPostLikeDto result) {
        if (result != null && SnsConstants.apiVersion.equals(result.status)) {
            if (owner.mLikedPost != null) {
                // The liked post's owner is logged as the action target.
                owner.logTargetAction(owner.mLikedPost.user.identifier, ActivityLogger.getTargetSegment(
                                          owner.context, owner.mLikedPost.user.identifier, owner.mLikedPost.user.userType));
                owner.mLikedPost.likeCount = result.likes.count;
                owner.mCommentAdapter.notifyDataSetChanged();
            }
            // アクションログ
            owner.runActionForCode(1);
            // パラメータ追加
            final LinkedHashMap<LogParam, String> params = new LinkedHashMap<>();
            // When mLikedPost is null, the log is still sent, but with an empty parameter map, not
            // null as in CommentUnlikeCallback.
            if (owner.mLikedPost != null) {
                params.put(LogParam.user_id, owner.mLikedPost.user.identifier);
                params.put(LogParam.photo_id, owner.mLikedPost.identifier);
            }
            owner.sendActionLog(1, params);
            owner.refreshSnsStatus();
        } else {
            // 失敗の場合
            // いいねをデクリメントする
            if (owner.mLikedPost != null) {
                owner.decrementLikeCount();
            }
            owner.checkResponse(result);
        }
        // Once this is cleared, a later callback finds mLikedPost null and skips its count
        // updates.
        owner.mLikedPost = null;
        owner.mLikeTask = null;
    }

    final SnsCommentFragment owner;
}
