/*
 * Handles the reply to an SNS account uniqueness check. On success it runs and logs action code 4
 * for Facebook or 5 for Twitter, with root 2, and then starts the account-modify request. On
 * failure it shows a per-mode server error when the reply has an error description. It then posts
 * UniqueCheckRetryRunnable 200 ms later, which reports auth failure.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class UniqueCheckListener implements Callback<ApiResponseDto> {
    final SnsFindFriendsFragment owner;

    UniqueCheckListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto response) {
        // -1 means no action. Any findMode other than 1 or 2 keeps this value, so mode 3 skips the
        // action log but still starts the modify task.
        int actionType = -1;
        if (null != response && SnsConstants.apiVersion.equals(response.status)) {
            Logger.debug(SnsFindFriendsFragment.logTag, "unique check success");
            switch (owner.findMode) {
                case 1: // Facebook
                    actionType = 4;
                    break;
                case 2: // Twitter
                    actionType = 5;
                    break;
            }
            if (actionType >= 0) {
                owner.runActionForCode(actionType);
                LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
                options.put(LogParam.root, "2");
                owner.sendActionLog(actionType, options);
            }
            owner.startModifyAccountTask();
        } else {
            Logger.debug(SnsFindFriendsFragment.logTag, "unique check failed");
            // A message is shown only when the response, its error and the error's desc are all
            // non-null, and only for modes 1 and 2. Otherwise the failure is only logged.
            if (null != response && null != response.error && null != response.error.desc) {
                switch (owner.findMode) {
                    case 1: // Facebook
                        LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_sns_server_err_003);
                        break;
                    case 2: // Twitter
                        LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_sns_server_err_004);
                        break;
                }
            } else {
                Logger.debug(SnsFindFriendsFragment.logTag, "既に使われているアカウントです。");
            }
            // Posted on every failure, whichever message branch ran, so auth failure is still
            // reported after the delay even when only a log line was written.
            Handler r = new Handler();
            r.postDelayed(new UniqueCheckRetryRunnable(this), 200);
        }
    }
}
