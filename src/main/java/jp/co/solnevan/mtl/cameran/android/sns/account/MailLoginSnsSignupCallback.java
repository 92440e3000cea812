package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;

/**
 * Handles the sign-up reply of the mail login screen's Facebook or Twitter sign-up: it keeps the
 * returned tokens and the response, then starts activation.
 */
class MailLoginSnsSignupCallback implements Callback<ApiResponseSnsSignupDto> {
    final SnsMailAddressLoginFragment owner;

    MailLoginSnsSignupCallback(SnsMailAddressLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseSnsSignupDto result) {
        try {
            // A failed reply takes the thrown-exception path: it is logged and passed to
            // onActivateResult.
            if (!ApiBaseTask.isSuccess(result)) {
                throw new CoreException("result is fault...");
            }
            UserInfoManager userInfoManager = UserInfoManager.getInstance(owner.requireActivity());
            TokenStore tokenStore = TokenStore.loadFromPrefs(owner.requireActivity());
            // The tokens are saved before activation, which gets the values read back from
            // tokenStore.
            tokenStore.setTokens(userInfoManager.getOrCreateUuid(), result.emergencyToken, result.idsToken);
            // The response is kept before activateSns starts.
            owner.signupResponse = result;
            owner.activateSns(userInfoManager.getOrCreateUuid(), tokenStore.getEToken(),
                    tokenStore.getIdsToken(), result.token);
        } catch (CoreException e) {
            Logger.logError(e);
            owner.onActivateResult(result);
        }
    }
}
