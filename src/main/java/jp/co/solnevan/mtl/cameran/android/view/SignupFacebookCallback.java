/*
 * Handles the SNS signup response. On success it stores the returned emergency and ids tokens with
 * the device uuid in TokenStore, keeps the response on the popup and asks the popup to complete
 * signup. Any failure, including an unsuccessful response, goes to popup.onLoginFailed.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

class SignupFacebookCallback implements Callback<ApiResponseSnsSignupDto> {
    final SnsSignupPopup popup;

    SignupFacebookCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    @Override
    public void onResult(ApiResponseSnsSignupDto result) {
        try {
            if (!ApiBaseTask.isSuccess(result)) {
                // Throwing here sends an unsuccessful response down the same catch path as token
                // storage errors, so both end in onLoginFailed.
                throw new CoreException("result is fault...");
            }

            // 登録成功
            // レスポンスのeToken, idsTokenをTokenStoreに設定する
            UserInfoManager um = UserInfoManager.getInstance(popup.context);
            TokenStore ts = TokenStore.loadFromPrefs(popup.context);
            ts.setTokens(um.getOrCreateUuid(),
                    result.emergencyToken, result.idsToken);
            // SignupTwitterCallback reads signupResponse later and copies its token, identifier
            // and user id into device settings.
            popup.signupResponse = result;

            popup.completeSignup(
                    um.getOrCreateUuid(),
                    ts.getEToken(),
                    ts.getIdsToken(),
                    result.token
            );

        } catch (CoreException e) {
            Logger.logException(e);
            popup.onLoginFailed(result);
        }
    }
}
