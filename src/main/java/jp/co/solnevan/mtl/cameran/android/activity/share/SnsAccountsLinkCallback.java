/*
 * Forwards the account-link response, together with the activity's shareType and a true flag, to
 * onAccountLinked, and clears accountLinkTask only after that call returns.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsAccountsLinkCallback implements Callback<ApiResponseSnsAccountsLinkDto> {

    final SnsShareActivity activity;

    SnsAccountsLinkCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseSnsAccountsLinkDto ret) {

        activity.onAccountLinked(ret, activity.shareType, true);
        activity.accountLinkTask = null;
    }
}
