/*
 * Logs each of the three Facebook OAuth outcomes (cancel, success and error) and forwards it to
 * the manager's SnsCallback. When no callback is set, nothing beyond the log happens.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;

class FacebookOAuthListener implements FacebookLoginListener {

	final SnsLoginManager controller;

	// コンストラクタ
	FacebookOAuthListener(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onCancel() {
		Logger.info(SnsLoginManager.TAG, "Facebook oauth cancel");
		if (controller.callback != null) {
			controller.callback.onFacebookOAuthCancel();
		}
	}
	@Override
	public void onSuccess(String responseBody) {
		Logger.info(SnsLoginManager.TAG, "Facebook oauth success");
		if (controller.callback != null) {
			// The response body is not passed on; only the success signal reaches the callback.
			controller.callback.onFacebookOAuthSuccess();
		}
	}
	@Override
	public void onError(String errorMessage) {
		Logger.warning(SnsLoginManager.TAG, "Facebook oauth failed");
		if (controller.callback != null) {
			// The error text from the OAuth flow is forwarded unchanged.
			controller.callback.onFacebookOAuthFailure(errorMessage);
		}
	}

}
