/*
 * Handles the mail address login response for the signup popup. On success it stores the response,
 * prepares login success, shows the completion message and starts the login incentive with the
 * response token. err.096 or err.097 shows a retry dialog. Other failures hide progress and, for
 * err.094 or err.095, log out of Twitter or Facebook. On every outcome mailLoginTask is cleared
 * afterwards.
 */
package jp.co.solnevan.mtl.cameran.android.view;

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

class SignupLoginCallback implements Callback<ApiResponseMailAddressLoginDto> {
    final SnsSignupPopup popup;

    SignupLoginCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    /**
     * Each of these checks returns false for a null result.
     */
    private boolean isError094(ApiResponseDto result) {
        return result != null && "err.094".equals(result.error.code);
    }

    private boolean isError095(ApiResponseDto result) {
        return result != null && "err.095".equals(result.error.code);
    }

    private boolean isError096Or097(ApiResponseDto result) {
        return result != null && ("err.096".equals(result.error.code)
                || "err.097".equals(result.error.code));
    }

    @Override
    public void onResult(ApiResponseMailAddressLoginDto result) {
        try {
            // The checks run in this order, so for err.096 and err.097 progress is not dismissed
            // here.
            if(ApiBaseTask.isSuccess(result)) {
                popup.mailLoginResponse = result;
                popup.prepareLoginSuccess();

                LayoutUtil.setContentLayout(popup.getContext(), R.string.msg_comp_login);

                popup.loginIncentive(popup.mailLoginResponse.token);
            } else if (isError096Or097(result)) {
                popup.showRetryDialog();
            } else {
                popup.dismissProgress();

                if (isError094(result)) {
                    // Twitterのセッションを切る
                    TwitterManager tw = new TwitterManager(popup.getContext());
                    tw.logout();

                } else if (isError095(result)) {
                    // Facebookのセッションを切る
                    FacebookManager fm = new FacebookManager(popup.getContext());
                    fm.logout();
                }
            }
        } catch (CoreException e) {
            // A CoreException from the success path is only logged; nothing is reported to the
            // user here.
            Logger.logException(e);
        } finally {
            // This runs on every outcome, including exceptions.
            popup.mailLoginTask = null;
        }
    }
}
