/*
 * Handles the reply to the identity reconfirmation request from ReconfirmMailFragment. It ends the
 * progress display and clears the fragment's task so another request can be sent. On success it
 * pushes the next screen chosen by the fragment's changeType.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class ReconfirmMailCallback implements Callback<ApiResponseVerifyEmailCheckMailDto> {
    final ReconfirmMailFragment owner;

    ReconfirmMailCallback(ReconfirmMailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseVerifyEmailCheckMailDto response) {
        owner.dismissProgress();

        owner.reconfirmTask = null;

        // Success needs all three: a non-null reply, a status equal to SnsConstants.apiVersion,
        // and a result equal to SnsConstants.flagTrue.
        if (response == null || (!SnsConstants.apiVersion.equals(response.status)) || (!SnsConstants.flagTrue.equals(response.result))) {
            // API接続エラー
            owner.checkResponse(response);
        } else {
            // Type 1 opens the mail change screen and type 2 the password change screen, both
            // given mail_address. Type 3 opens the account refresh screen, and any other value
            // pushes nothing.
            if (owner.changeType == 1) {
                Fragment fragment = new ChangeMailAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mail_address", owner.mailAddress);
                fragment.setArguments(bundle);
                owner.pushFragment(fragment);
            } else if (owner.changeType == 2) {
                Fragment fragment = new ChangePasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mail_address", owner.mailAddress);
                fragment.setArguments(bundle);
                owner.pushFragment(fragment);
            } else if (owner.changeType == 3) {
                SnsAccountRefreshFragment nextFragment = new SnsAccountRefreshFragment();
                owner.pushFragment(nextFragment);
            }
        }
    }
}
