/*
 * Handles the account uniqueness check response for SnsShareBaseFragment. On success it starts a
 * SnsPostModifyAccountTask that updates the Twitter and Facebook accounts, unless a session task
 * is already set. On failure, or if the modify task cannot be started, it logs the SNS named by
 * checkAccountId out of OAuth and shows an error or retry message. It reads and changes
 * uniqueCheckTask, sessionTask and checkAccountId on the fragment, and LinkResultCallback uses the
 * same fields.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class UniqueCheckResultCallback implements Callback<ApiResponseDto> {

    final SnsShareBaseFragment owner;

    UniqueCheckResultCallback(SnsShareBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        // Clearing uniqueCheckTask first marks the check as done on every path below.
        owner.uniqueCheckTask = null;
        if (ApiBaseTask.isSuccess(result)) {
            // A non-null sessionTask means a session request is already set, so no second modify
            // task is started and only the progress is dismissed.
            if (owner.sessionTask != null) {
                owner.dismissProgress();
            } else {
                // Progress is left up on this path; it is dismissed here only if starting the task
                // fails.
                try {
                    // The modify task reports back through modifyAccountCallback, so the flow
                    // continues there after the request finishes.
                    owner.sessionTask = new SnsPostModifyAccountTask(owner.context, owner.modifyAccountCallback);
                    owner.sessionTask.updateTwitterAccount();
                    owner.sessionTask.updateFacebookAccount();
                    owner.addAsyncTask(owner.sessionTask);

                    // Called after addAsyncTask registered the request, so the reset only affects the
                    // task's state once the request is under way.
                    owner.sessionTask.resetAccount();
                } catch (CoreException e) {
                    owner.dismissProgress();
                    Logger.logException(e);
                    // sessionTask is cleared so that a later check can start a new modify task
                    // instead of taking the branch above.
                    owner.sessionTask = null;

                    // OAuthをログアウト
                    try {
                        if (SnsConstants.twitterName.equals(owner.checkAccountId)) {
                            // Twitter
                            TwitterManager manager = new TwitterManager(owner.requireActivity());
                            manager.logout();
                        } else if (SnsConstants.facebookName.equals(owner.checkAccountId)) {
                            // Facebook
                            FacebookManager manager = new FacebookManager(owner.requireActivity());
                            manager.logout();
                        }
                    } catch (CoreException f) {
                        Logger.logException(f);
                    }

                    // The retry toast is shown even when the logout itself failed.
                    owner.showRetryToast();
                }
            }
        } else {
            owner.dismissProgress();

            // OAuthをログアウト
            try {
                // Logout uses the same SNS choice as the other paths; a checkAccountId matching
                // neither name logs nothing out.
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

            // Example: an error with a desc while checking Twitter shows msg_sns_server_err_004,
            // and with Facebook msg_sns_server_err_003. With any other checkAccountId no message
            // appears. A missing result, error or desc gives the retry toast instead.
            if (result != null
                    && result.error != null
                    && result.error.desc != null) {
                if (SnsConstants.twitterName.equals(owner.checkAccountId)) {
                    LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_sns_server_err_004);
                } else if (SnsConstants.facebookName.equals(owner.checkAccountId)) {
                    LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_sns_server_err_003);
                }
            } else {
                owner.showRetryToast();
            }
        }
    }
}
