/*
 * Handles the phone auth response. On success it records in user settings that the phone number is
 * authenticated, with method value 2; otherwise it shows an error layout. In both cases it hides
 * progress, sets RESULT_OK, closes the screen and clears the fragment's authCallback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class IvrAuthCallback implements Callback<ApiResponseDto> {

	final PhoneAuthFragment fragment;

	IvrAuthCallback(PhoneAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(final ApiResponseDto dto) {
		if (ApiBaseTask.isSuccess(dto)) {
			//認証OK
			fragment.userSettings.setSnsAuthPhoneNo(true);
			fragment.userSettings.setSnsAuthPhoneNoMethod(2);
        } else {
        	//なんか失敗した
        	LayoutUtil.setContentLayout(fragment.getActivity(), R.string.label_sns_account_auth_phone_error_auth);
        }

		fragment.dismissProgress();
		fragment.setRequestCode(Activity.RESULT_OK);
		fragment.showErrorAndClose();
		fragment.authCallback = null;
	}

}
