/*
 * Handles a Facebook login check for SnsShareBaseFragment. Success starts the Facebook share, and
 * failure starts a fresh login that asks for the publish_actions permission. A CoreException is
 * logged and shown as a retry toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FacebookAuthListener implements LoginResultCallback {

    final SnsShareBaseFragment owner;

    FacebookAuthListener(SnsShareBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean result) {
        owner.dismissProgress();
        try {
            if (result) {
                owner.startFacebookShare();
            } else {
                // 認証しなおす
                Logger.logInfo("FacebookAuth", "authorize");
                // Setting checkAccountId before login lets later callbacks such as
                // LinkResultCallback pick the Facebook branch.
                owner.checkAccountId = SnsConstants.facebookName;
                owner.getFacebookCallback().setLoginBehavior(owner.facebookLoginBehavior);
                owner.getFacebookCallback().setRequestedPermission("publish_actions");
                owner.getFacebookCallback().login(-1, owner);
            }
        } catch (CoreException e) {
            Logger.logException(e);
            owner.showRetryToast();
        }
    }
}
