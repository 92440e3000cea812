package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Reply of the change of mail address: a sent confirmation mail shows the "mail sent" screen,
 * anything else the error.
 */
class ChangeMailAddressCallback implements Callback<ApiResponseVerifyEmailCheckMailDto> {

    final ChangeMailAddressFragment fragment;

    ChangeMailAddressCallback(ChangeMailAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseVerifyEmailCheckMailDto result) {
        // Progress ends on every reply, including a null one.
        fragment.dismissProgress();
        // Cleared before the result is handled so that a new request can start; requestChangeMail
        // returns early while this is set.
        fragment.changeMailTask = null;
        if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
            fragment.checkResponse(result);
        } else {
            fragment.pushFragment(new RegisterCompleteFragment());
        }
    }
}
