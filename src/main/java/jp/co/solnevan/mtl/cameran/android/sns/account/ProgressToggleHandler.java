/*
 * Receives the Facebook login result. Failure closes progress and calls onFacebookClick again.
 * Success hides the header progress and goes on to loginWithFacebook, closing progress if that
 * throws CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import calvizo.core.exception.CoreException;

import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ProgressToggleHandler implements LoginResultCallback {
    final SnsSignupFragment fragment;

    ProgressToggleHandler(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess == false) {
            fragment.dismissProgress();
            Logger.b("dismissProgress");
            // On failure this re-enters the Facebook click handler instead of reporting a cancel,
            // as the Twitter handler does.
            fragment.onFacebookClick();
        } else {
            try {
                fragment.hideHeaderProgress();
                fragment.loginWithFacebook();
            } catch (CoreException e) {
                Logger.a(e);
                fragment.dismissProgress();
                Logger.b("dismissProgress");
            }
        }
    }
}
