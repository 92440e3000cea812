/*
 * Handles a Twitter token check after dismissing progress. A valid token starts the Twitter share.
 * Otherwise it stores SnsConstants.twitterName as checkAccountId and passes that same value to a
 * quiet login.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SaveResultListener implements TokenCheckCallback {

    SaveResultListener(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onTokenCheck(boolean valid, Exception e) {
        owner.dismissProgress();

        try {
            if (valid)
                owner.startTwitterShare();
            else {
                owner.checkAccountId = SnsConstants.twitterName;
                owner.accountService.loginQuietly(owner.checkAccountId, false);
            }
        } catch (CoreException coreexception) {
            // A CoreException from either branch is logged and the step is not retried.
            Logger.error(coreexception);
        }
    }

    final TimelineFragment owner;
}
