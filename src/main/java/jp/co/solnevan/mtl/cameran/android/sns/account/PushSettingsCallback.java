/*
 * Applies the fetched push-notification settings to SnsNotificationSettingsFragment. On a
 * successful status, the three push types are converted to option indexes, copied into both the
 * current and pending fields, and highlighted. On any other result, the three setting cells lose
 * their click listeners and a retry toast is shown. The raw response is stored and getSettingsTask
 * is cleared in either case.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 通知受信設定を取得APIのコールバック処理
 *
 */
class PushSettingsCallback implements Callback<ApiResponseSnsSettingsDto> {
	final SnsNotificationSettingsFragment f;
	
	/**
	 * コンストラクタ
	 * @param f SnsNotificationSettingsFragment
	 */
	PushSettingsCallback(SnsNotificationSettingsFragment f) {
		this.f = f;
	}
	
	@Override
	public void onResult(ApiResponseSnsSettingsDto result) {
		f.dismissProgress();
		// Stored even when null or failed.
		f.settingsResponse = result;
		if (result != null && SnsConstants.apiVersion.equals(result.status)) {
			f.pendingLikeOption = f.likeOption = f.toOptionIndex(f.settingsResponse.settings.pushLikeType);
			f.pendingCommentOption = f.commentOption = f.toOptionIndex(f.settingsResponse.settings.pushCommentType);
			f.pendingFollowOption = f.followOption = f.toOptionIndex(f.settingsResponse.settings.pushFollowType);
			f.selectOption(f.likeOptionViews, f.likeOption);
			f.selectOption(f.commentOptionViews, f.commentOption);
			f.selectOption(f.followOptionViews, f.followOption);
		} else {
			// 設定の読み込みに失敗したら、以降の設定変更を不可にする
			f.likeOptionView.setCellClickListener(null);
			f.commentOptionView.setCellClickListener(null);
			f.followOptionView.setCellClickListener(null);
			f.showRetryToast();
		}
		f.getSettingsTask = null;
	}
	
}
