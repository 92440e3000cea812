/*
 * Handles the result of reporting a comment in SnsCommentFragment. It hides progress, then shows
 * the completion message on success or lets the owner check a failed response. It always clears
 * the clicked comment and the report task reference.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class ReportCommentCallback implements Callback<ApiResponseDto> {
    final SnsCommentFragment owner;
    ReportCommentCallback(SnsCommentFragment owner){
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            owner.dismissProgress();
            // Success means a non-null result whose status equals SnsConstants.apiVersion.
            // Anything else, including null, goes to checkResponse.
            if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
                this.owner.checkResponse(result);
            } else {
                LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_report_comment_completed);
            }
        } finally {
            owner.mClickedComment = null;
            owner.mCommentReportTask = null;
        }
    }
}
