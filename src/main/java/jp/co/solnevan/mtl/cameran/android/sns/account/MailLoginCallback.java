/*
 * Handles the mail-address login reply in three branches. Success stores the reply on the
 * fragment, saves it and starts the SNS account check with its token. Codes err.096 and err.097
 * resubmit the signup unless inProgress is already set. Any other result closes progress, lets the
 * fragment check the reply and, for err.094 or err.095, logs out of Twitter or Facebook. The
 * finally block empties socialLoginTask on every path, including a caught CoreException.
 */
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

class MailLoginCallback implements Callback<ApiResponseMailAddressLoginDto> {
    final SnsSignupFragment fragment;

    MailLoginCallback(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 094エラーかどうか
     */
    private boolean isError094(ApiResponseDto response) {
        // Returns false for a null reply; otherwise the literal is compared first, so a null code
        // also gives false.
        return response != null && "err.094".equals(response.error.code);
    }

    /**
     * 095エラーかどうか
     */
    private boolean isError095(ApiResponseDto response) {
        return response != null && "err.095".equals(response.error.code);
    }

    /**
     * 096/097エラー リトライ対象
     */
    private boolean isRetryableError(ApiResponseDto response) {
        // True for either err.096 or err.097. This test runs before the err.094/err.095 branch, so
        // a retryable code never reaches the logout step.
        return response != null && ("err.096".equals(response.error.code) || "err.097".equals(response.error.code));
    }

    @Override
    public void onResult(ApiResponseMailAddressLoginDto response) {
        try {
            if (ApiBaseTask.isSuccess(response)) {
                // API ログイン成功
                fragment.mailLoginResponse = response;

                fragment.saveMailLoginResult();

                LayoutUtil.setContentLayout(fragment.getActivity(), R.string.msg_comp_login);

                // The token is read back from the field assigned above, so that assignment has to
                // come first.
                fragment.checkSnsAccount(fragment.mailLoginResponse.token);
            } else if (isRetryableError(response)) {
                // 096/097エラーの場合はリトライを行う
                if (!fragment.inProgress) {
                    // The flag is set before submitSignup, so a second retryable reply that
                    // arrives while it is still set is only logged, not resubmitted.
                    fragment.inProgress = true;
                    fragment.submitSignup();
                } else {
                    Logger.b(fragment.TAG, "連打対応");
                }
            } else {
                fragment.dismissProgress();
                // エラー処理
                fragment.checkResponse(response);
                // Runs after checkResponse. err.094 ends the Twitter session and err.095 the
                // Facebook one, each through a new manager bound to the activity.
                if (isError094(response)) {
                    TwitterManager twitterManager = new TwitterManager(fragment.requireActivity());
                    twitterManager.logout();
                } else if (isError095(response)) {
                    FacebookManager facebookManager = new FacebookManager(fragment.requireActivity());
                    facebookManager.logout();
                }
            }
        } catch (CoreException e) {
            fragment.dismissProgress();
            Logger.a(e);
        }
        finally {
            // Runs on success, retry, error and CoreException alike, so the slot is empty after
            // every outcome.
            fragment.socialLoginTask = null;
        }
    }
}
