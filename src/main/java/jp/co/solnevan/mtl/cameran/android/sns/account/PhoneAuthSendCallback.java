/*
 * Completes the phone-number send request. On success it dials the number returned by the server
 * through callPhoneNumber; on failure or a CoreException it shows a retry toast. In every case it
 * dismisses progress.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIvrAuthPhoneSendDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

class PhoneAuthSendCallback implements Callback<ApiResponseIvrAuthPhoneSendDto> {
	final PhoneAuthFragment owner;
	
	PhoneAuthSendCallback(PhoneAuthFragment p) {
		owner = p;
	}

	@Override
	public void onResult(ApiResponseIvrAuthPhoneSendDto result) {
		if (ApiBaseTask.isSuccess(result)) {
			try {
				owner.callPhoneNumber(result.number);
			} catch (CoreException e) {
				owner.showRetryToast();
			}
		} else {
			owner.showRetryToast();
		}
		owner.dismissProgress();
		// Clearing sendTask lets the next send tap start a new request.
		owner.sendTask = null;
	}
}
