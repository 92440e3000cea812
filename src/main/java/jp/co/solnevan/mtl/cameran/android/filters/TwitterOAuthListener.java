/*
 * Logs each of the three Twitter OAuth outcomes (cancel, success and error) and forwards it to the
 * manager's SnsCallback, using the FacebookLoginListener interface for the Twitter flow as well.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;

class TwitterOAuthListener implements FacebookLoginListener {
	final SnsLoginManager controller;

	// コンストラクタ
	TwitterOAuthListener(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onCancel() {
		Logger.info(SnsLoginManager.TAG, "Twitter oauth cancel");
		if (controller.callback != null) {
			controller.callback.onTwitterOAuthCancel();
		}
	}
	@Override
	public void onSuccess(String responseBody) {
		Logger.info(SnsLoginManager.TAG, "Twitter oauth success");
		if (controller.callback != null) {
			// The response body is not passed on; only the success signal reaches the callback.
			controller.callback.onTwitterOAuthSuccess();
		}
	}
	@Override
	public void onError(String errorMessage) {
		Logger.warning(SnsLoginManager.TAG, "Twitter oauth failed");
		if (controller.callback != null) {
			// The error text from the OAuth flow is forwarded unchanged.
			controller.callback.onTwitterOAuthFailure(errorMessage);
		}
	}
}
