/*
 * Handles the SNS signup response. On success it stores the emergency and ids tokens with the
 * device UUID and keeps the response on the popup. It then starts account activation with the
 * stored tokens and the response token. Any failure goes to handleSignupResult.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsSignupCallback implements Callback<ApiResponseSnsSignupDto> {

    final SnsSignupPopup popup;

    SnsSignupCallback(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void onResult(ApiResponseSnsSignupDto result) {
        try {
            // エラー判定
            if (!ApiBaseTask.isSuccess(result)) {
                // An unsuccessful result is thrown as a CoreException so it reaches the same catch
                // as a store failure.
                throw new CoreException("result is fault...");
            }

            popup.accountStore.setTokens(popup.userSession.getOrCreateUuid(), result.emergencyToken, result.idsToken);

            // signupResponse must be set before activation starts, because SignupCallback reads it
            // once activation succeeds.
            popup.signupResponse = result;
            popup.activateSnsAccount(popup.userSession.getOrCreateUuid(), popup.accountStore.getEToken(),
                    popup.accountStore.getIdsToken(), result.token);
        } catch (CoreException e) {
            Logger.logException(e);
            popup.handleSignupResult(result);
        }
    }
}
