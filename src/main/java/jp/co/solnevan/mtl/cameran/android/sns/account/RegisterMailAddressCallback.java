/*
 * Handles the reply to the mail registration request. It ends the progress display and clears the
 * fragment's task. When the status equals SnsConstants.apiVersion, it records tracking events and
 * pushes RegisterCompleteFragment; anything else goes to checkResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RegisterMailAddressCallback implements Callback<ApiResponseVerifyEmailCheckMailDto> {
    final RegisterMailAddressFragment owner;

    RegisterMailAddressCallback(RegisterMailAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseVerifyEmailCheckMailDto response) {
        owner.dismissProgress();

        owner.verifyTask = null;

        if (response == null || (!SnsConstants.apiVersion.equals(response.status))) {
            // API接続エラー
            owner.checkResponse(response);
        } else {
            // This extra event is sent only when the screen was opened with from_change_device
            // set.
            if (owner.fromChangeDevice) {
                EventTracker.trackEventWithOptions(owner.getActivity(), 230040, null);
            }

            EventTracker.trackEventWithOptions(owner.getActivity(), 5220, null);

            owner.pushFragment(new RegisterCompleteFragment());
        }
    }
}
