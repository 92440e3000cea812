/*
 * Handles the reply to an SMS authentication send request for the owning SmsAuthFragment. A reply
 * counts as success only when it is non-null and its status equals SnsConstants.apiVersion. On
 * success the auth key is stored, a 60-step resend countdown starts and the fail count is reset.
 * Any other reply dismisses the progress indicator and shows the retry toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.Timer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SmsAuthSendCallback implements Callback<ApiResponseSnsAuthSmsSendDto> {

    final SmsAuthFragment owner;

    SmsAuthSendCallback(SmsAuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseSnsAuthSmsSendDto result) {
        // A CoreException from any step here is only logged, and the screen is left as it was at
        // that point.
        try {
            if (result != null && SnsConstants.apiVersion.equals(result.status)) {
                UserInfoManager uim = UserInfoManager.getInstance(owner.requireActivity());
                uim.setSnsAuthSmsAuthkey(result.authKey);

                // Set before the timer starts, because the first tick runs with no delay: 60 ticks
                // one second apart bring the count to 0 about 59 seconds later.
                owner.resendCountdown = 60;
                // A daemon Timer, so its thread does not keep the process alive.
                new Timer(true).schedule(new SmsCountdownTask(this), 0L, 1000L);
                owner.dismissProgress();
                LayoutUtil.setContentLayout(owner.requireActivity(), R.string.label_sns_account_auth_cert_send_sms);
                owner.failCount = 0;
            } else {
                owner.dismissProgress();
                owner.showRetryToast();
            }
        } catch (CoreException e) {
            Logger.logError(e);
        }
    }
}
