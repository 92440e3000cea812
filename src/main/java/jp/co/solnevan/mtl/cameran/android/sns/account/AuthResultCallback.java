/*
 * Handles a token check result. It closes the progress indicator first. On success it starts the
 * Twitter share. On failure it stores the Twitter account name in checkAccountId and passes it to
 * loginQuietly with false. A CoreException from either branch is only logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AuthResultCallback implements TokenCheckCallback {
    AuthResultCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTokenCheck(final boolean isOk, final Exception e) {
        owner.dismissProgress();
        try {
            if (isOk) {
                owner.startTwitterShare();
            } else {
                // 失敗の場合、アカウントを無効にする
                owner.checkAccountId = SnsConstants.twitterName;
                owner.accountService.loginQuietly(owner.checkAccountId, false);
            }
        } catch (CoreException ex) {
            Logger.log(ex);
        }
    }

    final SnsCommentFragment owner;
}
