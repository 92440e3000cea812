/*
 * Receives the user's own account response from the task that StartupLogger.sendAccountLink
 * starts. It copies the account values into IconManager storage and then triggers the start log
 * with that response, so the log can carry the account counts.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 自分自身のアカウント情報を取得した後の処理を記述。
 */
class AccountFetchCallback implements Callback<ApiResponseSnsAccountsDto> {

	final StartupLogger scope;

	/**
	 * コンストラクタ。
	 * @param scope 呼び出し元のインスタンス。
	 */
	AccountFetchCallback(StartupLogger scope) {
		super();
		this.scope = scope;
	}

	/**
	 * 自分のアカウント情報を取得した後の処理。
	 */
	@Override
	public void onResult(ApiResponseSnsAccountsDto result) {
		// On failure, or when the context is missing, it returns before logStartUp, so no start
		// log is sent for this attempt.
		if (!ApiBaseTask.isSuccess(result) || scope.context == null) {
			return;
		}
		// 最新の値に更新
		IconManager.trySetIconPath(scope.context, result.account.displayName);
		IconManager.setSavedName(scope.context, result.account.description);
		IconManager.updateIcon(scope.context, result.account.iconFile, 1);
		IconManager.setStoredIconId(scope.context, result.account.photosCount);
		IconManager.setSavedCount(scope.context, result.account.likePhotosCount);
		IconManager.setSavedLevel(scope.context, result.account.followsCount);
		IconManager.setSavedFlag(scope.context, result.account.followerCount);
		// Runs only after the stored values are updated, and passes the response so that
		// logStartUp can add the count parameters.
		scope.logStartUp(result);
	}

}
