/*
 * Handles the SNS signup reply. On success it stores the uuid with the reply's emergency and ids
 * tokens, keeps the reply on the fragment, and calls activateSns with the tokens read back from
 * the store plus the reply's token. A failed reply is turned into a CoreException, so both failure
 * paths end in handleActivateResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class SnsSignupCallback implements Callback<ApiResponseSnsSignupDto> {
    final SnsSignupFragment fragment;

    SnsSignupCallback(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseSnsSignupDto apiResponseDto) {
        try {
            if (ApiBaseTask.isSuccess(apiResponseDto)) {
                UserInfoManager userInfoManager = UserInfoManager.getInstance(fragment.homeActivity);
                TokenStore tokenStore = TokenStore.loadFromPrefs(fragment.homeActivity);
                tokenStore.setTokens(userInfoManager.getOrCreateUuid(), apiResponseDto.emergencyToken, apiResponseDto.idsToken);

                // Must be set before activateSns, because SignupResponseCallback later reads
                // token, identifier and userId from this field.
                fragment.signupResponse = apiResponseDto;

                // The two tokens are read back from the store just written, not taken straight
                // from the reply.
                fragment.activateSns(userInfoManager.getOrCreateUuid(),
                    tokenStore.getEToken(),
                    tokenStore.getIdsToken(),
                    apiResponseDto.token);
            } else {
                throw new CoreException("result is fault...");
            }
        } catch (CoreException e) {
            Logger.a(e);

            fragment.handleActivateResponse(apiResponseDto);
        }
    }
}
