package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RegisterEmailCallback 
implements
		Callback<ApiResponseRIDDRegisterEmailDto> {

	final PasswordInputFragment owner;

    RegisterEmailCallback(PasswordInputFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onResult(ApiResponseRIDDRegisterEmailDto body) {
		// The flag is cleared before branching, so the user can submit again after any failure.
		owner.submitting = false;
		owner.dismissProgress();

		// On success it calls onFacebookOAuthSuccess. Any other result goes to
		// handleRegisterResponse, which checks the response and maps specific error codes.
		if (ApiBaseTask.isSuccess(body)) {
			owner.onFacebookOAuthSuccess();

		} else {
			// エラー処理
			owner.handleRegisterResponse(body);
		}
	}
}
