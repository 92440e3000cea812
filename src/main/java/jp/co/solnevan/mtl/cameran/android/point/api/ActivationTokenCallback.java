/*
 * Reacts to the server's answer for a token request by clearing the token saved in RewardPrefs
 * once the request succeeds; a failed request keeps it stored.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * リクエスト成功時に保存済みのトークンをクリアする
 */
class ActivationTokenCallback implements Callback<ApiResponseDto> {

	final RewardGetPointFragment2 activity;
	final String token;

	ActivationTokenCallback(RewardGetPointFragment2 activity, String token) {
		this.activity = activity;
		this.token = token;
	}

	@Override
	public void onResult(ApiResponseDto response) {
		if (!ApiBaseTask.isSuccessResponse(response)) {
			// リクエスト失敗
			return;
		}

		// Preferenceに保存したトークンと一致すればクリア
		String savedToken = RewardPrefs.getBlackList(activity.getAppContext());
		// Clearing only on a match keeps any different token saved after this request was sent;
		// token must be non-null or equals throws.
		if (token.equals(savedToken)) {
			RewardPrefs.saveBlackList(activity.getAppContext(), (String) null);
		}
	}

}
