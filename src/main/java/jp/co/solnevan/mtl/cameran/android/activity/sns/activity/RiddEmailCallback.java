/*
 * Final step of the email lookup started by RiddUserStatusCallback. It dismisses the loading
 * indicator, copies a returned email into the shared email DTO's extra field on success, and
 * builds the registration intent with the user status saved earlier. Even on failure registration
 * opens without the email, but only when the parent is SnsHomeActivity, which starts it with
 * request code 107.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RiddEmailCallback implements Callback<ApiResponseRIDDGetEmailDto> {
	final RIDDEmailDto emailDto;
	final TimeLineFragmentActivity activity;

	RiddEmailCallback(TimeLineFragmentActivity activity, RIDDEmailDto emailDto) {
		super();
		this.activity = activity;
		this.emailDto = emailDto;
	}

	@Override
	public void onResult(ApiResponseRIDDGetEmailDto response) {
		activity.clearProgress();
		if (ApiBaseTask.isSuccess(response)) {
			// メールアドレスをextraに突っ込む
			emailDto.extra = response.email;
		}
		// 登録画面へ
		Intent intent = RIDDRegistFragmentActivity.createIntent(activity.getApplicationContext(),
				activity.riddUserStatus, emailDto);
		Activity parent = activity.getParent();
		if (parent instanceof SnsHomeActivity) {
			parent.startActivityForResult(intent, 107);
		}
	}
}
