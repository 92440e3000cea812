/*
 * Receives the result of the cameran login request and reports it to the owning SnsLoginManager's
 * listener, saving the returned token in the manager's loginState on success.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CameranLoginCallback implements Callback<ApiResponseLoginDto> {

    final SnsLoginManager manager;

    CameranLoginCallback(SnsLoginManager manager) {
        this.manager = manager;

    }

    public void onResult(ApiResponseLoginDto response) {
        // ログイン失敗
        if (response == null || !SnsConstants.apiVersion.equals(response.status)) {
            Logger.warn(SnsLoginManager.TAG,"cameran login failed");
            if (this.manager.callback != null) {
                this.manager.callback.onLoginFailure("CameranSignupError");
            }
        } else {
            // ログイン成功
            Logger.debug(SnsLoginManager.TAG,"cameran login success");
            // The token is saved before onLoginSuccess, so the listener runs after loginState has
            // been updated.
            this.manager.loginState.setToken(response.token);
            if (this.manager.callback != null) {
                this.manager.callback.onLoginSuccess();
            }
        }
    }
}
