/*
 * Handles the reply to a report request sent from TimelineFragment. When the reply's status equals
 * SnsConstants.apiVersion, it shows the received-report message; otherwise it shows nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class PostReportCallback implements Callback<ApiResponseDto> {
    final TimelineFragment owner;

    PostReportCallback(TimelineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        // A null result or any other status skips the message, and the user gets no notice.
        if (result != null && SnsConstants.apiVersion.equals(result.status)) {
            LayoutUtil.setContentLayoutByName(owner.getActivity(), owner.getStringSafe(R.string.msg_sns_photo_option_received_report_inappropriate, new Object[0]));
        }
        
        // The task is cleared on every outcome, which allows a new report.
        owner.mReportTask = null;
    }
}
