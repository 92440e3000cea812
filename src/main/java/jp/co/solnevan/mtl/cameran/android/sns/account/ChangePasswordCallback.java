/*
 * Handles the server reply to a password-change request. It hides progress and clears the
 * fragment's pending task. It then either hands a failed reply to the fragment's response check,
 * or records an event and moves on to ChangedPasswordFragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class ChangePasswordCallback implements Callback<ApiResponseVerifyEmailCheckMailDto> {

	final ChangePasswordFragment fragment;

	ChangePasswordCallback(ChangePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseVerifyEmailCheckMailDto result) {
		fragment.dismissProgress();
		fragment.verifyTask = null;
		// Success needs a non-null reply whose status equals SnsConstants.apiVersion and whose
		// result equals SnsConstants.flagTrue; anything else, including null, goes to
		// checkResponse.
		if (result == null
				|| !SnsConstants.apiVersion.equals(result.status)
				|| !SnsConstants.flagTrue.equals(result.result)) {
			fragment.checkResponse(result);
		} else {
			EventTracker.trackEventWithOptions(fragment.getActivity(), 5190, null);
			fragment.pushFragment(new ChangedPasswordFragment());
		}
	}

}
