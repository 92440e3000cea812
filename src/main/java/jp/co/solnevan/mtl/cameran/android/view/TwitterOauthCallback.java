/*
 * Handles the Twitter token check for the signup popup. A failure hides progress and shows a login
 * error naming Twitter; a success shows progress and starts Twitter signup.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class TwitterOauthCallback implements TokenCheckCallback {
    final SnsSignupPopup popup;

    TwitterOauthCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    @Override
    public void onTokenCheck(boolean isSuccess, Exception e) {
        if(!isSuccess) {
            popup.dismissProgress();
            Logger.logMessage("dismissProgress");
            popup.showLoginError(SnsConstants.twitterName);
            return;
        }

        // ログイン成功
        try {
            popup.showProgress();

            popup.signupWithTwitter();

        } catch (CoreException ce) {
            // If starting signup throws, progress is hidden and the error is only logged, with no
            // message shown to the user.
            Logger.logException(ce);
            popup.dismissProgress();
            Logger.logMessage("dismissProgress");
        }
    }
}
