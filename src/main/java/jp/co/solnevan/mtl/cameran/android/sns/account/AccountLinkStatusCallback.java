/*
 * Handles the link-status response. It first clears the owner's accountCheckTask and closes its
 * progress display, then sets the mail magazine state from the response. A failed response counts
 * as having no SNS account link, so updateMailMagazine gets false. A successful one passes
 * hasSnsAccountLink instead. A CoreException from that update is only logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * アカウント紐付き状態取得成功コールバック
 *  
 */
class AccountLinkStatusCallback implements Callback<ApiResponseSnsAccountsLinkDto> {

	final SnsSettingsAccountMenuFragment owner;

	AccountLinkStatusCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseSnsAccountsLinkDto dto) {
		owner.accountCheckTask = null;
		owner.dismissProgress();
		boolean success = ApiBaseTask.isSuccess(dto);
		if (success == false) {
			try {
				owner.updateMailMagazine(false);
			} catch (CoreException e) {
				Logger.logError(e);
			}
		} else {
			try {
				owner.updateMailMagazine(dto.hasSnsAccountLink());
			} catch (CoreException e) {
				Logger.logError(e);
			}
		}
	}
}
