/*
 * Finishes an unlike request for mLikedPost. A success status copies the server's like count and
 * redraws the list. A null or failed response raises the count again to undo the unlike, then
 * shows the API error or, if there is none, a retry toast. mLikedPost and mUnlikeTask are cleared
 * in every case.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PostUnlikeCallback implements Callback<ApiResponseSnsPostLikeDto> {
    PostUnlikeCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsPostLikeDto result) {
        if (result != null && SnsConstants.apiVersion.equals(result.status)) { // 成功の場合
            if (owner.mLikedPost != null) {
                owner.mLikedPost.likeCount = result.likes.count;
                owner.mCommentAdapter.notifyDataSetChanged();
            }
            owner.refreshSnsStatus();
        } else { // 失敗の場合
            // いいねをインクリメントする
            if (owner.mLikedPost != null) {
                owner.incrementLikeCount();
            }
            if (result != null && result.error != null) {
                owner.handleApiError(result.error);
            } else {
                owner.showRetryToast();
            }
        }
        owner.mLikedPost = null;
        owner.mUnlikeTask = null;
    }

    final SnsCommentFragment owner;
}
