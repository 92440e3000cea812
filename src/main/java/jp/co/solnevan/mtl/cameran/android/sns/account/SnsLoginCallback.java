package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;

/**
 * Handles the activation reply of the mail login screen's sign-up: on success it commits the
 * tokens, stores the account and goes on with the incentive steps from step 3.
 */
class SnsLoginCallback implements Callback<ApiResponseDto> {
    final SnsMailAddressLoginFragment owner;

    SnsLoginCallback(SnsMailAddressLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            // A failed reply goes straight back to the fragment, and none of the settings below
            // are written.
            if (!ApiBaseTask.isSuccess(result)) {
                owner.onActivateResult(result);
                return;
            }
            UserInfoManager userInfoManager = UserInfoManager.getInstance(owner.requireActivity());
            TokenStore tokenStore = TokenStore.loadFromPrefs(owner.requireActivity());
            // Tokens are committed before any account data is written. If loading or committing
            // throws a CoreException, the catch reports the reply and nothing below runs.
            tokenStore.commitTokens();

            // signupResponse must already hold the earlier signup reply, because the token,
            // identifier and user id all come from it.
            owner.authToken = owner.signupResponse.token;
            userInfoManager.setDeviceSettingE(owner.signupResponse.token);
            userInfoManager.setDeviceSettingB(owner.signupResponse.identifier);
            tokenStore.saveRawKey(owner.signupResponse.userId);
            userInfoManager.setDeviceSettingC(owner.userName);
            // The profile URL is set only when the signup task left an icon file on disk.
            if (owner.iconFile != null && owner.iconFile.exists()) {
                userInfoManager.setProfileUrl(owner.iconFile.getAbsolutePath());
            }
            userInfoManager.setSnsRegister(true);
            userInfoManager.setSettingStartActivity(2);
            if (owner.loginButtonId == R.id.sns_login_facebook_login_btn) {
                userInfoManager.setFirstFacebookCoordination(true);
            } else if (owner.loginButtonId == R.id.sns_login_twitter_login_btn) {
                userInfoManager.setFirstTwitterCoordination(true);
            }

            owner.retryStep = 3;
            owner.handleStep();
        } catch (CoreException e) {
            Logger.logError(e);
            owner.onActivateResult(result);
        }
    }
}
