/*
 * Applies the result of a Facebook token and permission check to the Facebook toggle and, when
 * asked to, restarts account linking after a failure.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Facebookトークンチェック及びパーミッションチェック後処理を実行させるためのコールバックです。
 */
class FacebookToggleCallback implements LoginResultCallback {

    final SnsShareActivity activity;
    final boolean retryOnFail;

    /**
     * コンストラクタ
     * @param snsShareActivity Activity
     * @param retry 失敗時にアカウントリンクを再実行するか
     */
    FacebookToggleCallback(SnsShareActivity snsShareActivity, boolean retry) {
        activity = snsShareActivity;
        retryOnFail = retry;
    }

    @Override
    public void onResult(boolean result) {
        // Progress is hidden first, outside the try block, whatever the outcome.
        activity.hideProgress();
        try {
            ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton).setTag(result);
            activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton));
            // Linking restarts only for a false result with retryOnFail set, and only after the
            // toggle has been updated; a CoreException from the view lookup skips both steps.
            if (!result && retryOnFail) {
                activity.snsManager.startSnsAccountLink(activity);
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

}
