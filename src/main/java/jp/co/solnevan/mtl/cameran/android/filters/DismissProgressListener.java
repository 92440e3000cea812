/*
 * Reacts to a Facebook login check on the signup popup: an invalid result hides the progress
 * indicator and starts the Facebook login flow, while a valid one shows progress and runs the
 * social Facebook login.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class DismissProgressListener implements LoginResultCallback {

    final SnsSignupPopup popup;

    DismissProgressListener(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void onResult(boolean valid) {
        if (!valid) {
            popup.dismissProgress();
            Logger.debug("dismissProgress");
            popup.loginWithFacebook();
        } else {
            try {
                popup.showProgress();
                popup.socialLoginFacebook();
            } catch (CoreException e) {
                Logger.logException(e);
                popup.dismissProgress();
                Logger.debug("dismissProgress");
            }
        }
    }
}
