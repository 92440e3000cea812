/*
 * Handles the result of a report request. On success it shows the report-received message on the
 * activity through LayoutUtil, and only logs a CoreException. For any result it clears mLikedPost
 * and mPostReportTask.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ReportCallback implements Callback<ApiResponseDto> {
    ReportCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseDto result) {
        if (ApiBaseTask.isSuccess(result)) { // success
            try {
                LayoutUtil.setContentLayoutByName(owner.requireActivity(),
                                                  owner.getStringSafe(R.string.msg_sns_photo_option_received_report_inappropriate));
            } catch (CoreException ce) {
                Logger.log(ce);
            }
        }
        // Both fields are cleared even on failure, so the fragment keeps no post or task after
        // this runs.
        owner.mLikedPost = null;
        owner.mPostReportTask = null;
    }

    final SnsCommentFragment owner;
}
