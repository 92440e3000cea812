/*
 * Handles the Facebook login permission result for the signup popup. A refusal hides progress and
 * shows a login error; a grant shows progress and starts Facebook signup.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class FacebookOauthCallback implements LoginResultCallback {
    final SnsSignupPopup popup;

    FacebookOauthCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    @Override
    public void onResult(boolean isPermitted) {
        if(!isPermitted) {
            popup.dismissProgress();
            Logger.logMessage("dismissProgress");
            popup.showLoginError();
            return;
        }

        // ログイン成功
        try {
            popup.showProgress();
            popup.signupWithFacebook();

        } catch (CoreException e) {
            Logger.logException(e);
            popup.dismissProgress();
            Logger.logMessage("dismissProgress");
        }
    }
}
