/*
 * Handles the result of a Facebook post and then hands control back to the activity's share chain.
 * Status 1 counts as success and logs event 9030 with sns_id 0. Status 4 goes to the Facebook
 * manager's OAuth error handling. Any other status, or a null result, shows an error message and
 * goes to its post-error handling.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import calvizo.core.exception.CoreException;

class FacebookPostCallback implements Callback<SnsResponseShareDto> {

    final SnsShareActivity activity;

    FacebookPostCallback(SnsShareActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(SnsResponseShareDto ret) {
        if (ret != null && ret.status == 1) {
            Logger.debug(SnsShareActivity.TAG, "facebook投稿成功");
            activity.returnToHome = true;
            LinkedHashMap<LogParam, String> parameter = UserLogHelper.getUserParams(activity.getApplicationContext());
            // The mixi callback logs the same event 9030, with sns_id 2.
            parameter.put(LogParam.sns_id, String.valueOf("0"));
            EventTracker.trackEventWithOptions(activity.getApplicationContext(), 9030, parameter);
        } else if (ret != null && ret.status == 4) {
            Logger.debug(SnsShareActivity.TAG, "facebook投稿失敗(OAuthError)");
            activity.snsManager.getFacebookManager().handleOAuthError();
        } else {
            Logger.debug(SnsShareActivity.TAG, "facebook投稿失敗");
            // エラーメッセージを表示する
            LayoutUtil.setContentLayout(activity.getApplicationContext(), R.string.msg_fb_post_error);
            activity.snsManager.getFacebookManager().handlePostError();
        }
        // Every branch reaches here: postFacebook is cleared before postShare is called, whatever
        // the outcome.
        activity.postFacebook = false;

        try {
            activity.postShare();
        } catch (CoreException e) {
            // A CoreException from postShare is only logged.
            Logger.error(e);
        }
    }

}
