/*
 * Handles the account-update response. It hides progress and clears the activity's apiTaskManager
 * before anything else, so the field is null after either outcome. On success it marks the Twitter
 * or Facebook toggle for the current shareType as on and passes it to onToggleClicked. On failure
 * it reports the API failure and shows the retry message.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;

class ShareToggleCallback implements Callback<ApiResponseDto> {

    final SnsShareActivity activity;

    ShareToggleCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseDto ret) {

        // 通信終了
        activity.hideProgress();
        activity.apiTaskManager = null;
        try {
            if (ApiBaseTask.isSuccess(ret)) {
                // 成功すると、トグルをON状態に戻す
                if (SnsConstants.twitterName.equals(activity.shareType)) {
                    // The tag is set to true before onToggleClicked receives the button; the mixi
                    // callback sets false in the same way.
                    ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton).setTag(true);
                    activity.onToggleClicked((ImageButton)ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton));
                } else if (SnsConstants.facebookName.equals(activity.shareType)) {
                    ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton).setTag(true);
                    activity.onToggleClicked((ImageButton)ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton));
                }
            } else {
                activity.onApiFailed();
                activity.showRetryMessage();
            }
        } catch (CoreException e) {
            // A CoreException from findViewOrThrow or onToggleClicked is only logged.
            Logger.error(e);
        }
    }

}
