/*
 * Handles the response of the mail-address login. Success stores the response on the popup, saves
 * login info, shows the completion message and passes the token to onSuccess. Error codes err.096
 * and err.097 go on to submit a signup instead. Other errors are shown through ApiErrorHandler,
 * and err.094 and err.095 also log out of Twitter and Facebook respectively.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class MailLoginCallback implements Callback<ApiResponseMailAddressLoginDto> {

    final SnsSignupPopup popup;

    MailLoginCallback(SnsSignupPopup popup) {
        this.popup = popup;
    }

    /**
     * These helpers compare the response's error code with fixed codes; a null response matches
     * none of them.
     */
    private boolean isErr094(ApiResponseDto dto) {
        return (dto != null && "err.094".equals(dto.error.code));
    }

    private boolean isErr095(ApiResponseDto dto) {
        return (dto != null && "err.095".equals(dto.error.code));
    }

    private boolean isErr096Or097(ApiResponseDto dto) {
        return (dto != null && ("err.096".equals(dto.error.code) || "err.097".equals(dto.error.code)));
    }

    public void onResult(ApiResponseMailAddressLoginDto result) {
        try {
            if (ApiBaseTask.isSuccess(result)) {
                // 正常時の処理
                popup.mailLoginResponse = result;
                popup.saveLoginInfo();
                LayoutUtil.setContentLayout(popup.context,
                        R.string.msg_comp_login);
                popup.onSuccess(popup.mailLoginResponse.token);
            } else {
                if (isErr096Or097(result)) {
                    // For these two codes the progress indicator is left up, since submitSignup
                    // carries the flow on.
                    popup.submitSignup();
                } else {
                    popup.dismissProgress();

                    ApiErrorHandler.handleErrorResponse(popup.context, result);
                    if (isErr094(result)) {
                        popup.twitterManager.logout();
                    } else if (isErr095(result)) {
                        popup.facebookManager.logout();
                    }
                }
            }
        } catch (CoreException e) {
            Logger.logException(e);
        } finally {
            // socialLoginTask is cleared in finally, so it is reset after success, error and
            // exception alike.
            popup.socialLoginTask = null;
        }
    }
}
