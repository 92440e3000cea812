/*
 * Handles a Twitter token check during signup: a valid token shows progress and runs the Twitter
 * social login, while an invalid one hides progress and reports a Twitter error through onError.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsSignupErrorListener implements TokenCheckCallback {

    final SnsSignupPopup popup;

    SnsSignupErrorListener(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void onTokenCheck(boolean valid, Exception error) {
        if (valid) {
            try {
                popup.showProgress();
                popup.socialLoginTwitter();
            } catch (CoreException e) {
                Logger.logException(e);
                popup.dismissProgress();
                Logger.debug("dismissProgress");
            }
        } else {
            popup.dismissProgress();
            Logger.debug("dismissProgress");
            popup.onError(SnsConstants.twitterName);
        }
    }
}
