/*
 * Handles the result of uploading a photo to CAMERAN. A success with a non-empty URL stores the
 * URL on the activity, continues the share chain through postShare, updates the post counters,
 * fires first-post logging and an incentive request, and saves the hashtags. A failure retries the
 * upload once, using the activity's pendingCount as the retry counter. After that it shows an
 * error and either stops with a dialog or switches Twitter off and continues the chain.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import calvizo.core.exception.CoreException;

import org.json.JSONException;

class CameranPostCallback implements Callback<ApiResponseShareSnsPhotoDto> {

    final SnsShareActivity activity;


    CameranPostCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseShareSnsPhotoDto result) {

        this.activity.photoShareTask = null;
        // A success status with an empty or null URL is handled as a failure, so it can also
        // trigger the retry.
        if (ApiBaseTask.isSuccess(result) && !TextUtils.isEmpty(result.url)) {
            Logger.debug(SnsShareActivity.TAG, "cameranSNS投稿成功 URL:" + result.url);
            UserInfoManager userInfo = UserInfoManager.getInstance(activity.getApplicationContext());
            LinkedHashMap<LogParam, String> parameter = UserLogHelper.getUserParams(activity.getApplicationContext());
            EventTracker.trackEventWithOptions(activity.getApplicationContext(), 9020, parameter);
            activity.returnToHome = true;

            activity.shareUrl = result.url;
            try {
                activity.postShare();
            } catch (CoreException e) {
                Logger.error(e);
            }

            //CAMERANへの投稿成功回数を取得
            if (userInfo.incrementPostCameranPhotoCount() == 4) {
                // 4回目のCAMERANへの投稿成功時に行うログ送信
                EventTracker.trackEventWithOptions(activity.getApplicationContext(), 100100, null);
            }

            // 初回成功時にはインセンティブ情報を取得する
            if (!userInfo.isFirstPostCameran()) {

                // 初回保存ログ
                EventTracker.trackEventWithOptions(activity.getApplicationContext(), 100050, null);

                // 処理終了マックを行う。
                userInfo.markFirstPostCameran();

                // params is an empty map, unlike the user parameters sent with event 9020 above.
                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4530, params);

                // インセンティブ情報を取得
                new IncentiveManager(activity.getApplicationContext()).requestIncentiveInfo(activity.getUserToken(), 2, activity);
            }

            // ハッシュタグを保存する
            HashtagUtils.saveHashtags(activity.realm, activity.messageText, 1);
        } else {
            // The upload is retried once. With pendingCount 0 it becomes 1, uploadPhoto runs again
            // and the method returns to wait for the new result. A second failure finds 1 and
            // falls through to the error handling below.
            if (activity.pendingCount < 1) {
                activity.pendingCount++;
                try {
                    activity.uploadPhoto();
                    return;
                } catch (CoreException e) {
                    // A CoreException falls through into the error display below, while the other
                    // two exceptions return.
                    Logger.error(e);
                } catch (WrappedException e) {
                    Logger.error(e);
                    // A WrappedException restarts the app instead of showing the post error.
                    SnsHomeActivity.restartApp(activity);
                    return;
                } catch (JSONException e) {
                    Logger.error(e);
                    // A JSONException returns with no message and no further posting.
                    return;
                }
            }

            Logger.debug(SnsShareActivity.TAG, "cameranSNS投稿失敗");
            // エラーメッセージを表示する
            LayoutUtil.setContentLayout(activity.getApplicationContext(), R.string.msg_cameran_post_error);
            // Error code err.012 ends the flow here: dialog 30 is shown, the buttons are
            // re-enabled and progress is hidden, and postShare is not called.
            if (result != null && result.error != null && "err.012".equals(result.error.code)) {
                activity.showMessageDialog(30);
                activity.setButtonsEnabled(true);
                activity.hideProgress();
            } else {
                // Any other failure clears postTwitter and then still calls postShare.
                activity.postTwitter = false;
                try {
                    activity.postShare();
                } catch (CoreException e) {
                    Logger.error(e);
                }
            }
        }
    }

}
