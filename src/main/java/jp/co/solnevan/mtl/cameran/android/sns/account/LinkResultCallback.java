/*
 * Receives the account-link API response for SnsShareBaseFragment. On success it starts the share
 * for whichever SNS checkAccountId names. On failure it logs that SNS out of OAuth and then
 * reports the error: a server error goes to handleApiError, and a retry toast is shown when no
 * error body came back. checkAccountId picks the branch on both paths, so the auth listeners must
 * set it before this runs.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class LinkResultCallback implements Callback<ApiResponseDto> {

    final SnsShareBaseFragment owner;

    LinkResultCallback(SnsShareBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        owner.dismissProgress();

        // Clearing sessionTask marks the link request as finished; UniqueCheckResultCallback
        // checks this field before it starts a new modify task.
        owner.sessionTask = null;
        if (ApiBaseTask.isSuccess(result)) {
            try {
                // SNS連携確認
                if (SnsConstants.twitterName.equals(owner.checkAccountId)) {
                    // Twitter
                    owner.startTwitterShare();
                } else if (SnsConstants.facebookName.equals(owner.checkAccountId)) {
                    // Facebook
                    owner.startFacebookShare();
                }
            } catch (CoreException e) {
                Logger.logException(e);
                owner.showRetryToast();
            }
        } else {
            // OAuthをログアウト
            try {
                // A logout failure is only logged, so the error report below still runs.
                if (SnsConstants.twitterName.equals(owner.checkAccountId)) {
                    // Twitter
                    TwitterManager manager = new TwitterManager(owner.requireActivity());
                    manager.logout();
                } else if (SnsConstants.facebookName.equals(owner.checkAccountId)) {
                    // Facebook
                    FacebookManager manager = new FacebookManager(owner.requireActivity());
                    manager.logout();
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }

            // A null result, or one without an error, means no server error came back, so the user
            // is only asked to retry.
            if (result != null && result.error != null) {
                // エラーはハンドリングする
                owner.handleApiError(result.error);
            } else {
                // API接続エラーはリトライしてもらう
                owner.showRetryToast();
            }
        }
    }
}
