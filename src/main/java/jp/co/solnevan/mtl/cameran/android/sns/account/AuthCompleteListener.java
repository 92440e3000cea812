/*
 * Handles the result of a Twitter token check for SnsShareBaseFragment. A valid token starts the
 * share, and an invalid one records Twitter as the account being checked. Any CoreException from
 * these steps is logged and turned into a retry toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AuthCompleteListener implements TokenCheckCallback {

    final SnsShareBaseFragment owner;
    final TwitterManager twitterManager;

    AuthCompleteListener(SnsShareBaseFragment owner, TwitterManager twitterManager) {
        this.owner = owner;
        this.twitterManager = twitterManager;
    }

    @Override
    public void onTokenCheck(boolean result, Exception exception) {
        // Progress is dismissed before the outcome is handled, so it goes away on every path,
        // including the error one.
        owner.dismissProgress();
        try {
            // The check's exception goes to the manager first; if this throws CoreException, the
            // result flag is never looked at.
            twitterManager.onException(exception);
            if (result) {
                owner.startTwitterShare();
            } else {
                owner.checkAccountId = SnsConstants.twitterName;
                owner.userInfoManager.setFilterAlertInfoRead(owner.checkAccountId, false);
            }
        } catch (CoreException e) {
            Logger.logException(e);
            owner.showRetryToast();
        }
    }
}
