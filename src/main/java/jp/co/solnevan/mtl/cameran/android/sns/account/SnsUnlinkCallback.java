/*
 * Handles the result of the account modify task. It closes progress and clears twitterHelper on
 * every path, so that SnsLinkCallback can create a fresh task next time rather than stopping
 * early. A failed response restores the switch and shows a retry toast. A successful one turns the
 * switch on for the selected SNS, but only when that is twitter or facebook.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * アカウント連携結果コールバック
 *  
 */
class SnsUnlinkCallback implements Callback<ApiResponseDto> {

	final SnsSettingsAccountMenuFragment owner;

	SnsUnlinkCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseDto dto) {
		owner.dismissProgress();
		owner.twitterHelper = null;

		boolean success = ApiBaseTask.isSuccess(dto);
		if (success == false) {
			// レスポンスエラー
			owner.restoreSwitch();
			owner.showRetryToast();
		} else {
			// レスポンス正常
			if (SnsLinkType.twitter.equals(owner.selectedSns)
					|| SnsLinkType.facebook.equals(owner.selectedSns)) {
				owner.setSwitchState(owner.selectedSns, true);
			}
		}

	}
}
