package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

/**
 * Handles the Facebook or Twitter login reply of the mail login screen. Success stores the account
 * and starts the token login; codes 096 and 097 (no account for this service yet) sign up with it.
 * Other errors are reported, and 094 or 095 log out of Twitter or Facebook.
 */
class MailLoginSnsLoginCallback implements Callback<ApiResponseMailAddressLoginDto> {
    final SnsMailAddressLoginFragment owner;

    MailLoginSnsLoginCallback(SnsMailAddressLoginFragment owner) {
        this.owner = owner;
    }

    /**
     * False for a null response or one without an error, so callers need no null check.
     */
    private static boolean hasErrorCode(ApiResponseDto response, String code) {
        return response != null && response.error != null && code.equals(response.error.code);
    }

    @Override
    public void onResult(ApiResponseMailAddressLoginDto result) {
        try {
            if (ApiBaseTask.isSuccess(result)) {
                // Stored first, because the token login below reads its token back from
                // loginResponse.
                owner.loginResponse = result;
                owner.onLoginSuccess();
                LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_comp_login);
                owner.hideHeaderProgress();
                owner.startTokenLogin(owner.loginResponse.token);
            } else if (hasErrorCode(result, "err.096") || hasErrorCode(result, "err.097")) {
                owner.requestSnsSignup();
            } else {
                owner.dismissProgress();
                owner.checkResponse(result);
                // The service session is logged out only after the error has been reported.
                if (hasErrorCode(result, "err.094")) {
                    new TwitterManager(owner.requireActivity()).logout();
                } else if (hasErrorCode(result, "err.095")) {
                    new FacebookManager(owner.requireActivity()).logout();
                }
            }
        } catch (CoreException e) {
            // An exception hides the progress but shows no message. It is only logged.
            owner.dismissProgress();
            Logger.logError(e);
        } finally {
            // Cleared in finally, so the field is null after every outcome, including an
            // exception.
            owner.socialLoginTask = null;
        }
    }
}
