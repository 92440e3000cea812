/*
 * Handles the user-status response that decides where the flow goes next. A failure only dismisses
 * the loading indicator. A questionnaire status of 1 saves the shop user and product identifiers
 * to UserInfoManager and swaps in the timeline fragment. Any other status stores the response on
 * the activity and runs the email task with the request held here; that task's callback then opens
 * registration.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.TimelineFragment;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RiddUserStatusCallback implements Callback<ApiResponseRIDDUserStatusDto> {

	final RIDDEmailDto emailDto;
	final ApiBaseTask apiTask;
	/**
	 * Reused as the single element of the email task's argument array.
	 */
	final ApiRequestRIDDGetEmailDto request;
	final TimeLineFragmentActivity activity;

	RiddUserStatusCallback(TimeLineFragmentActivity activity, RIDDEmailDto emailDto, ApiBaseTask apiTask, ApiRequestRIDDGetEmailDto request) {
		super();

		this.activity = activity;
		this.emailDto = emailDto;
		this.apiTask = apiTask;
		this.request = request;
	}

	@Override
	public void onResult(ApiResponseRIDDUserStatusDto response) {
		// Loading is dismissed here on failure and on the timeline path; on the email path
		// RiddEmailCallback dismisses it.
		if (!ApiBaseTask.isSuccess(response)) {
			activity.clearProgress();
			// エラーなら特に何もしない
		} else {
			// Only the exact value 1 takes the timeline path; 0, 2 or any other value goes to the
			// email lookup.
			if (response.questionnaireStatus == 1) {
				// productIdentifierとshopId、保存しておく
				UserInfoManager userInfoManager = UserInfoManager.getInstance(activity.getApplicationContext());
				userInfoManager.setRiddSubscriptionShopUserIdentifier(emailDto.shopUserIdentifier);
				userInfoManager.setRwdSubscriptionProductIdentifier(emailDto.productIdentifier);
				activity.clearProgress();
				// タイムライン画面へ遷移
				TimelineFragment fragment = TimelineFragment.newInstance(1, emailDto.shopUserIdentifier, emailDto.shopUserIdentifier, 1);
				// The shop user identifier fills both identifier arguments of
				// TimelineFragment.newInstance.
				activity.replaceFragmentNoState(fragment);
			} else {
				// → メールアドレス取得後、登録画面へ
				// APIから取得したユーザーステータスを保存
				activity.riddUserStatus = response;
				// メールアドレス取得
				apiTask.executeTask(new ApiRequestRIDDGetEmailDto[] { request });
			}
		}
	}
}
