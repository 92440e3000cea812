/*
 * After a Twitter token check, passes any exception to the manager and restarts Twitter account
 * linking when the token was not valid; the toggle is left unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;

/**
 * Twitterのトークンが無効時にアカウントリンクを再実行させるためのコールバックです。
 */
class TwitterToggleFailCallback implements TokenCheckCallback {
    final SnsShareActivity activity;
    final TwitterManager connector;

    /**
     * コンストラクタ
     * @param snsShareActivity Activity
     * @param manager TwitterManager
     */
    TwitterToggleFailCallback(SnsShareActivity snsShareActivity, TwitterManager manager) {
        activity = snsShareActivity;
        connector = manager;
    }

    @Override
    public void onTokenCheck(boolean result, Exception exception) {
        activity.hideProgress();

        // tokenが破棄された場合
        connector.onException(exception);

        // tokenが無効時アカウントリンク再実行する
        if (!result) {
            // The provider is passed explicitly as the Twitter name, while the Facebook callbacks
            // call the one-argument form.
            activity.snsManager.startSnsAccountLink(SnsConstants.twitterName, activity);
        }
    }
}
