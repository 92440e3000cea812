/*
 * Handles the server's reply to an account-link request for the fragment's current SNS. On success
 * it compares the id held in the local Facebook or Twitter token store with the id the server
 * returned. On a match it stores the server id in user settings and moves to the next auth step.
 * On a mismatch it shows an error and reports auth failure. Every failure path dismisses progress,
 * shows a retry toast and closes, and the fragment's link-task field is cleared at the end.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AccountsLinkListener implements Callback<ApiResponseSnsAccountsLinkDto> {
    final SnsFindFriendsFragment owner;

    AccountsLinkListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseSnsAccountsLinkDto response) {
        try {
            // Only a successful response reaches the id comparison. snsName picks which provider's
            // id pair is checked, and a name matching neither constant does nothing besides
            // clearing the task field below.
            if (ApiBaseTask.isSuccess(response)) {
                if (owner.snsName.equals(SnsConstants.facebookName)) {
                    String id = owner.facebookAuth.getTokenStore().getCookie();
                    String registeredId = response.facebookId;

                    // checkIdsId decides whether the local id and the server-registered id match.
                    // On a match, the registered id from the response is saved, not the local one,
                    // before the Facebook auth check starts.
                    if (owner.checkIdsId(id, registeredId)) {
                        owner.userSettings.setIdsFacebookId(registeredId);
                        owner.startFacebookAuthCheck();
                    } else {
                        owner.dismissProgress();
                        LayoutUtil.setContentLayout(owner.requireActivity(), R.string.msg_ids_check_error_facebook);
                        owner.onFacebookAuthFailed();
                    }

                } else if (owner.snsName.equals(SnsConstants.twitterName)) {
                    String id = owner.twitterAuth.getTokenStore().getUserId();
                    String registeredId = response.twitterId;

                    if (owner.checkIdsId(id, registeredId)) {
                        // response.twitterId is the same value as registeredId, so the server's id
                        // is stored here as in the Facebook branch.
                        owner.userSettings.setIdsTwitterId(response.twitterId);
                        owner.startTwitterAuth();
                    } else {
                        owner.dismissProgress();
                        LayoutUtil.setContentLayout(owner.requireActivity(), R.string.msg_ids_check_error_twitter);
                        owner.onTwitterAuthFailed();
                    }

                }

            } else {
                owner.dismissProgress();
                // エラーの場合
                owner.showRetryToast();
                owner.showErrorAndClose();
            }

        } catch (CoreException err) {
            // A CoreException from any step above takes the same path as an unsuccessful response.
            Logger.error(err);
            owner.dismissProgress();
            // エラーの場合
            owner.showRetryToast();
            owner.showErrorAndClose();
        }

        // Reached on every path, including after a caught exception, so linkAccountTask is always
        // null once the reply is handled.
        owner.linkAccountTask = null;
    }
}
