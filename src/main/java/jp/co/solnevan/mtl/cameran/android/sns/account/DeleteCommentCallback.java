/*
 * Handles the result of deleting a comment in SnsCommentFragment. It hides progress, then either
 * updates the post and list or lets the owner check the failed response. Either way, it clears the
 * clicked comment and the task reference so another delete can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class DeleteCommentCallback implements Callback<ApiResponseDto> {
    final SnsCommentFragment owner;
    DeleteCommentCallback(SnsCommentFragment owner){

        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            owner.dismissProgress();
            // A response counts as successful only when its status equals SnsConstants.apiVersion.
            // A null result always takes the failure path.
            if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
                owner.checkResponse(result);
                // For error code err.024, the clicked comment is still removed from the list, but
                // the post's comment count is left unchanged.
                if (result != null && result.error != null && "err.024".equals(result.error.code)) {
                    Logger.error(SnsCommentFragment.TAG, "delete error3");
                    owner.mCommentAdapter.remove(owner.mClickedComment);
                    owner.mCommentAdapter.notifyDataSetChanged();
                }
                return;
            }
            ApiResponseSnsTimelinesPostsDto snsResponseSnsTimelinesPostsDto = owner.post;
            Integer n = snsResponseSnsTimelinesPostsDto.commentsCount;
            // Decrements the comment count on the owner's post object, for example from 5 to 4.
            snsResponseSnsTimelinesPostsDto.commentsCount = (n - 1);
            owner.mCommentAdapter.remove(owner.mClickedComment);
            owner.mCommentAdapter.notifyDataSetChanged();

            LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_sns_photo_deleted);
        } finally {
            owner.mClickedComment = null;
            owner.mCommentDeleteTask = null;
        }
    }


}
