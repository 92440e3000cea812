/*
 * Handles the reply to a password-reset mail request. It hides progress and clears the fragment's
 * resetTask so the user can send again. A reply whose status and result match the SnsConstants
 * values shows PasswordResetMailSentFragment, while any other reply, null included, goes to
 * checkResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class ForgotPasswordCallback implements Callback<ApiResponseVerifyEmailCheckMailDto> {

	final ForgotPasswordFragment fragment;

	ForgotPasswordCallback(ForgotPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseVerifyEmailCheckMailDto result) {
		fragment.dismissProgress();
		fragment.resetTask = null;
		if (result == null
				|| !SnsConstants.apiVersion.equals(result.status)
				|| !SnsConstants.flagTrue.equals(result.result)) {
			fragment.checkResponse(result);
		} else {
			fragment.pushFragment(new PasswordResetMailSentFragment());
		}
	}

}
