/*
 * Handles the result of deleting the photo post shown in SnsCommentFragment. On failure it only
 * shows a server error message. On success it shows the deleted message and removes the post from
 * the timeline, popular, user timeline and trend lists. It then hands back the post's identifier
 * as result data and closes through showErrorAndClose.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class DeletePhotoCallback implements Callback<ApiResponseDto> {
    final SnsCommentFragment owner;
    DeletePhotoCallback(SnsCommentFragment owner){
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            owner.dismissProgress();
            // A null result or a status other than SnsConstants.apiVersion counts as failure.
            if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
                LayoutUtil.setContentLayoutByName(owner.requireActivity(), owner.getStringSafe(R.string.msg_sns_server_err_028));
            }else{
                LayoutUtil.setContentLayoutByName(owner.requireActivity(), owner.getStringSafe(R.string.msg_sns_photo_deleted));

                //削除した場合
                owner.removePostFromTimeline(owner.post);
                // The post is removed from each of the four lists before the result data is set
                // and the screen closes.
                owner.removePostFromPopular(owner.post);
                owner.removePostFromUserTimeline(owner.post);
                owner.removePostFromTrends(owner.post);

                Bundle resultData = new Bundle();
                // The deleted post's identifier goes back under ARG_DELETE_POST_ID, with
                // Activity.RESULT_OK passed to setRequestCode.
                resultData.putString(SnsCommentFragment.ARG_DELETE_POST_ID, owner.post.identifier);
                owner.setResultData(resultData);
                owner.setRequestCode(Activity.RESULT_OK);
                owner.showErrorAndClose();
            }
        } catch (CoreException e) {
            // A CoreException from the owner's calls is only logged, and the finally block still
            // resets mLikedPost and the task reference.
            Logger.logException(e);
        } finally {
            owner.mLikedPost = null;
            owner.mPhotoDeleteTask = null;
        }
    }
}
