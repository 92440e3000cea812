/*
 * Handles the response to the SMS send request started by SnsAuthSmsFragment. On success it tracks
 * an event when the fragment came from source view 1 and saves the returned authKey to
 * preferences. It then hides progress and pushes SmsAuthFragment with the SEND_AUTH_SNS code,
 * whose later result the fragment handles in onFragmentResult. On failure it only hides progress,
 * and shows a message only in test mode.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SendType;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SmsSendCallback implements Callback<ApiResponseSnsAuthSmsSendDto> {

	final SnsAuthSmsFragment fragment;

	SmsSendCallback(SnsAuthSmsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(final ApiResponseSnsAuthSmsSendDto dto) {
		if (ApiErrorHandler.isSuccess(dto)) {
			// 遷移元が1のときのみイベントを送信
			if(fragment.srcView == 1) {
				EventTracker.trackEventWithOptions(fragment.getActivity(), 2850, null);
			}

			// authkeyをプリファレンスに保存
			try {
				UserInfoManager preference = UserInfoManager
						.getInstance(fragment.requireActivity());
				preference.setSnsAuthSmsAuthkey(dto.authKey);

				// Progress is hidden only after the key is saved; a CoreException skips both this
				// step and the screen push.
				fragment.dismissProgress();
				fragment.pushFragmentWithCode(new SmsAuthFragment(),
						SendType.SEND_AUTH_SNS.ordinal());
			} catch (CoreException e) {
				Logger.logException(e);
			}
		} else {
			// 依頼に失敗した
			fragment.dismissProgress();
			if (FeatureFlags.isTestMode()) {
				LayoutUtil.setContentLayoutByName(fragment.getActivity(),
						"SMS送信依頼失敗");
			}
		}
	}
}
