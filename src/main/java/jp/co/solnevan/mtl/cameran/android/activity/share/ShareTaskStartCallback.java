/*
 * Handles the unique-check response and, on success, starts the account-update request for the SNS
 * in shareType. The activity's apiTaskManager field is shared with ShareToggleCallback, which sets
 * it to null when its response arrives. While the field is non-null, a success here only hides
 * progress. A failure hides progress, reports it, and shows the API error if there is one, or else
 * the retry message.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;

class ShareTaskStartCallback implements Callback<ApiResponseDto> {

    final SnsShareActivity activity;

    ShareTaskStartCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseDto ret) {

        activity.uniqueCheckTask = null;
        if (ApiBaseTask.isSuccess(ret)) {
            if (activity.apiTaskManager != null) {
                // クリーンアップ処理
                activity.hideProgress();
            } else {
                try {
                    // The task is stored in the field before the update calls, so a later success
                    // takes the first branch above.
                    activity.apiTaskManager = new SnsPostModifyAccountTask(activity, activity.genericApiCallback);

                    // 目的のSNS APIを実行
                    if (SnsConstants.facebookName.equals(activity.shareType)) {
                        activity.apiTaskManager.updateFacebookAccount();
                    } else if (SnsConstants.twitterName.equals(activity.shareType)) {
                        // For a shareType that is neither Facebook nor Twitter, no update method
                        // is chosen, but the task is still added and resetAccount still runs.
                        activity.apiTaskManager.updateTwitterAccount();
                    }

                    activity.addTask(activity.apiTaskManager);
                    activity.apiTaskManager.resetAccount();
                } catch (CoreException e) {
                    activity.hideProgress();
                    Logger.error(e);
                    activity.onApiFailed();
                    // Clearing the field lets the next successful check create the task again.
                    activity.apiTaskManager = null;
                    activity.showRetryMessage();
                }
            }
        } else {
            activity.hideProgress();
            activity.onApiFailed();
            if (ret != null && ret.error != null) {
                activity.showApiError(ret.error);
            } else {
                activity.showRetryMessage();
            }
        }
    }

}
