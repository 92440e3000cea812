/*
 * Combines the Twitter toggle update with an optional relink. After a token check the manager sees
 * any exception, the Twitter toggle takes the result, and a failed check restarts Twitter account
 * linking when retryOnFail is set.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Twitterのトークンが無効時に実行するためのコールバックです。
 *
 */
class TwitterToggleRetryCallback implements TokenCheckCallback {
    final SnsShareActivity activity;
    final TwitterManager connector;
    final boolean retryOnFail;

    TwitterToggleRetryCallback(SnsShareActivity activity, TwitterManager connector, boolean retry) {
        this.activity = activity;
        this.connector = connector;
        this.retryOnFail = retry;
    }

    @Override
    public void onTokenCheck(boolean result, Exception exception) {

        activity.hideProgress();

        // tokenが破棄された場合
        try {
            // Unlike TwitterToggleFailCallback, onException sits inside the try; a CoreException
            // thrown in this block is logged and skips the steps after it, the relink included.
            connector.onException(exception);
            ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton).setTag(result);
            activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton));
            // The relink runs only after the toggle has been updated, and only for a false result
            // with retryOnFail true.
            if (!result && retryOnFail) {
                // tokenが無効時アカウントリンク再実行する
                activity.snsManager.startSnsAccountLink(SnsConstants.twitterName, activity);
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
