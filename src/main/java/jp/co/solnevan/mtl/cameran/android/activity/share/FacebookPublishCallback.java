/*
 * Turns a Facebook login result into the state of the Facebook share toggle. The result counts as
 * success only when login succeeded and the manager reports the publish_actions permission.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Facebookのログイン結果と投稿パーミッションに応じてトグル状態を更新するコールバックです。
 */
class FacebookPublishCallback implements LoginResultCallback {
    final SnsShareActivity activity;
    final FacebookManager connector;

    /**
     * コンストラクタ
     * @param snsShareActivity Activity
     * @param manager FacebookManager
     */
    FacebookPublishCallback(SnsShareActivity snsShareActivity, FacebookManager manager) {
        activity = snsShareActivity;
        connector = manager;
    }

    @Override
    public void onResult(boolean result) {
        activity.hideProgress();
        try {
            // Because of short-circuiting, hasPermission is not consulted when login has already
            // failed.
            result = result && connector.hasPermission("publish_actions");
            // The outcome is stored as the button's tag before onToggleClicked receives that
            // button; a CoreException from the view lookup is only logged.
            ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton).setTag(result);
            activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton));
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
