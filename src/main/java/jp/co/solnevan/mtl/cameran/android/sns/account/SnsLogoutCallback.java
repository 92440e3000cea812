/*
 * Completes an SNS unlink after the server logout call, clearing the owner's releaseTask and
 * closing progress on every path. A successful response then calls logout on the owner's Facebook
 * callback or SnsRequestManager, chosen by selectedSns. If the response failed, or that logout
 * throws CoreException, the switch is restored. A Facebook or Twitter logout error toast is then
 * shown, and any other selectedSns gets no toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

/**
 * ログアウト成功コールバック
 *  
 */
class SnsLogoutCallback implements Callback<ApiResponseDto> {

	final SnsSettingsAccountMenuFragment owner;

	SnsLogoutCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseDto dto) {
		owner.releaseTask = null;
		owner.dismissProgress();
		if (ApiBaseTask.isSuccess(dto)) {
			try {
				if (SnsLinkType.facebook.equals(owner.selectedSns)) {
					owner.getFacebookCallback().logout();
				} else if (SnsLinkType.twitter.equals(owner.selectedSns)) {
					owner.getSnsRequestManager().logout();
				}
			} catch ( CoreException e ) {
				Logger.logException(e);
				owner.restoreSwitch();
				if (SnsLinkType.facebook.equals(owner.selectedSns)) {
					owner.showToast(R.string.msg_err_logout_facebook);
				} else if (SnsLinkType.twitter.equals(owner.selectedSns)) {
					owner.showToast(R.string.msg_err_logout_twitter);
				}
			}
		} else {
			owner.restoreSwitch();

			if (SnsLinkType.facebook.equals(owner.selectedSns)) {
				owner.showToast(R.string.msg_err_logout_facebook);
			} else if (SnsLinkType.twitter.equals(owner.selectedSns)) {
				owner.showToast(R.string.msg_err_logout_twitter);
			}
		}
	}
}
