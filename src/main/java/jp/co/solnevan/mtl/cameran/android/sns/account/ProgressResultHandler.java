/*
 * Receives the Twitter token check. Failure closes progress and reports a Twitter cancel to the
 * fragment. Success hides the header progress and continues with the Twitter login, closing
 * progress if that throws CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import calvizo.core.exception.CoreException;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ProgressResultHandler implements TokenCheckCallback {
    final SnsSignupFragment fragment;

    ProgressResultHandler(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTokenCheck(boolean success, Exception e) {
        // Only the success flag picks the branch; the exception argument is not read.
        if (!success) {
            fragment.dismissProgress();
            Logger.b("dismissProgress");
            fragment.onSnsCancel(SnsConstants.twitterName);
        } else {
            try {
                fragment.hideHeaderProgress();
                fragment.loginWithTwitter();
            } catch (CoreException e1) {
                Logger.a(e1);
                fragment.dismissProgress();
                Logger.b("dismissProgress");
            }
        }
    }
}
