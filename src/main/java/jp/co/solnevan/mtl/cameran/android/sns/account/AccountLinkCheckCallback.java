/*
 * Receives the account-link check result and reports it back to the owning settings fragment one
 * SNS at a time. When the fragment has a selected SNS, only that SNS is reported, with a true
 * flag. When it has none, facebook, twitter and mixi are each reported with false. The fragment's
 * accountCheckTask reference is then cleared.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * アカウント紐付きチェック成功コールバック
 *  
 */
class AccountLinkCheckCallback implements
		Callback<ApiResponseSnsAccountsLinkDto> {

	final SnsSettingsAccountMenuFragment owner;

	AccountLinkCheckCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseSnsAccountsLinkDto dto) {
		Logger.debug(SnsSettingsAccountMenuFragment.TAG, "mCheckAccountLinkTaskCallback buttonTag=%s",
				owner.selectedSns);
		if (owner.selectedSns != null) {
			owner.onAccountLinkChecked(dto, owner.selectedSns, true);
		} else {
			owner.onAccountLinkChecked(dto, SnsLinkType.facebook, false);
			owner.onAccountLinkChecked(dto, SnsLinkType.twitter, false);
			owner.onAccountLinkChecked(dto, SnsLinkType.mixi, false);
		}
		// Cleared only after every onAccountLinkChecked call for this response has run.
		owner.accountCheckTask = null;

	}

}
