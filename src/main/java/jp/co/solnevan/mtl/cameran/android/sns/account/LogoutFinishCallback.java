/*
 * Finishes logout once the API response arrives: it closes progress and resets app data through
 * IconManager. If the reset reports failure, a retry toast is shown and the dialog fragment is
 * closed. On success a logout-finished toast appears, and when the parent activity is a
 * SnsHomeActivity it switches to tab 4. The response object itself is never inspected.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.http.ToastUtils;

/**
 * ログアウト完了コールバック
 *  
 */
class LogoutFinishCallback implements Callback<ApiResponseDto> {

	final SnsSettingsAccountMenuFragment owner;
	/**
	 * Context used only for the success toast, kept apart from the owner fragment.
	 */
	final Context context;

	LogoutFinishCallback(SnsSettingsAccountMenuFragment self, Context ctx) {
		owner = self;
		context = ctx;

	}

	@Override
	public void onResult(ApiResponseDto dto) {
		owner.dismissProgress();
		boolean result = IconManager.resetAppData(owner.getActivity());
		if (result == false) {
			owner.showRetryToast();
			owner.closeDialogFragment();

		} else {
			ToastUtils.showToast(context, owner.getString(R.string.msg_ridd_logout_finish));

			Activity activity = owner.getParentOrNull();
			if (activity != null && activity instanceof SnsHomeActivity) {
				SnsHomeActivity home = (SnsHomeActivity) activity;
				home.switchToTab(4);
			}
		}
	}
}
