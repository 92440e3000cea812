/*
 * Handles the response to an SNS link request from the account menu, always clearing the owner's
 * uniqueCheckTask first. On failure it closes progress, puts the switch back and shows either the
 * server error or a retry toast. On success, if twitterHelper already holds a task, it only closes
 * progress. Otherwise it creates a SnsPostModifyAccountTask that reports to unlinkCallback,
 * prepares it for the selected facebook or twitter account, registers it with addAsyncTask and
 * calls resetAccount.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

/**
 * 連携紐付きリクエスト成功コールバック
 *  
 */
class SnsLinkCallback implements Callback<ApiResponseDto> {

	final SnsSettingsAccountMenuFragment owner;

	SnsLinkCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseDto dto) {
		owner.uniqueCheckTask = null;

		// --------------------------------
		// レスポンスエラー
		// --------------------------------
		boolean success = ApiBaseTask.isSuccess(dto);
		if (!success) {
			// Uniqueチェック→Query送信失敗
			owner.dismissProgress();
			owner.restoreSwitch();

			// dto itself may be null; a missing error object falls back to the generic retry
			// toast.
			if (dto != null && dto.error != null) {
				owner.showErrorToast(dto.error);
			} else {
				owner.showRetryToast();
			}

		} else {
			// レスポンス正常
			// --------------------------------
			// アカウント紐付きを行う
			// --------------------------------
			if (owner.twitterHelper != null) {
				owner.dismissProgress();
				return;
			}

			try {
				// Progress is left showing here, because owner.unlinkCallback handles the end of
				// the modify task.
				owner.twitterHelper = new SnsPostModifyAccountTask(
						owner.requireActivity(), owner.unlinkCallback);

				// For any other selectedSns, neither update method is called before the task is
				// registered.
				if (SnsLinkType.facebook.equals(owner.selectedSns)) {
					owner.twitterHelper.updateFacebookAccount();
				} else if (SnsLinkType.twitter.equals(owner.selectedSns)) {
					owner.twitterHelper.updateTwitterAccount();
				}

				owner.addAsyncTask(owner.twitterHelper);
				owner.twitterHelper.resetAccount();

			} catch (CoreException e) {
				owner.dismissProgress();
				Logger.logException(e);
				owner.restoreSwitch();
				// Cleared so that a later attempt does not stop early at the twitterHelper check
				// above.
				owner.twitterHelper = null;
				owner.showRetryToast();
			}
		}

	}

}
