/*
 * Applies the result of a Twitter token check to the Twitter toggle, after passing any exception
 * to the manager.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Twitterのチェック状態変更時のコールバックです。
 *
 */
class TwitterToggleCallback implements TokenCheckCallback {
    final SnsShareActivity activity;
    final TwitterManager connector;

    TwitterToggleCallback(SnsShareActivity activity, TwitterManager connector) {
        this.activity = activity;
        this.connector = connector;
    }

    @Override
    public void onTokenCheck(boolean result, Exception exception) {
        // Progress is hidden first, outside the try block.
        activity.hideProgress();
        try {
            // The exception goes to the manager before the toggle is touched; the boolean result
            // is then stored as the button's tag before onToggleClicked receives that button.
            connector.onException(exception);
            ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton).setTag(result);
            activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton));
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
