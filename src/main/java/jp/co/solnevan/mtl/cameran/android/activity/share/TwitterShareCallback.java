/*
 * Handles the outcome of a Twitter post and then goes on with sharing. A non-null result with
 * status 1 marks the activity to return home and sends a tracking event; anything else shows a
 * post error message. In both cases postTwitter is cleared and postShare is called next.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Twitter投稿の結果を受け取るコールバックです。
 *
 */
class TwitterShareCallback implements Callback<SnsResponseShareDto> {
    final SnsShareActivity activity;

    TwitterShareCallback(SnsShareActivity twitterShareActivity) {
        activity = twitterShareActivity;
    }

    @Override
    public void onResult(SnsResponseShareDto result) {

        // A null result counts as a failure, the same as any status other than 1.
        if (result != null && result.status == 1) {
            // Success
            Logger.info(SnsShareActivity.TAG, "twitter投稿成功");
            activity.returnToHome = true;

            // ログ送信
            LinkedHashMap<LogParam, String> params = UserLogHelper.getUserParams(activity.getApplicationContext());
            params.put(LogParam.sns_id, "1");   // twitterのID
            // The event carries the user parameters from UserLogHelper plus sns_id.
            EventTracker.trackEventWithOptions(activity.getApplicationContext(), 9030, params);

        } else {
            // 失敗通知
            Logger.info(SnsShareActivity.TAG, "twitter投稿失敗");
            LayoutUtil.setContentLayout(activity.getApplicationContext(), R.string.msg_tw_post_error);
        }

        // twitterによる投稿破棄
        activity.postTwitter = false;

        // postTwitter is cleared before this call, so postShare reads it as false; a CoreException
        // from postShare is only logged.
        try {
            // 続いて投稿
            activity.postShare();
        } catch (CoreException e) {
            Logger.error(e);
        }

    }

}
