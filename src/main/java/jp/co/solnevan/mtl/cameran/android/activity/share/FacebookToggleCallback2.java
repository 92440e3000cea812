/*
 * Hides progress after a Facebook check and restarts account linking when the check failed,
 * leaving the toggle untouched.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;

class FacebookToggleCallback2 implements LoginResultCallback {
    final SnsShareActivity activity;

    FacebookToggleCallback2(SnsShareActivity snsShareActivity) {
        activity = snsShareActivity;
    }

    @Override
    public void onResult(boolean result) {
        activity.hideProgress();
        if (!result) {
            activity.snsManager.startSnsAccountLink(activity);
        }
    }
}
