/*
 * Handles the Twitter login API result. On success it uploads the photo using the manager's stored
 * message and share title; otherwise it reports the failure to the manager's callback.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.task.callback.ResultCallback;

class TwitterLoginCallback implements ResultCallback<ApiResponseDto> {
	final SnsLoginManager controller;

	// コンストラクタ
	TwitterLoginCallback(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onResult(ApiResponseDto result) {
		// Success requires a non-null result whose status string equals SnsConstants.apiVersion; a
		// null result or any other status takes the failure branch.
		if (result != null && SnsConstants.apiVersion.equals(result.status)) {
			Logger.info(SnsLoginManager.TAG, "Twitter login api success");

			// 写真をアップロード.
			controller.uploadPhoto(SnsConstants.twitterName, controller.message, controller.shareTitle);

		} else {
			Logger.warning(SnsLoginManager.TAG, "Twitter login api failed");
			// The UI callback is optional, so when it is null the failure is only logged.
			if (controller.callback != null) {
				controller.callback.onTwitterLoginApiFailure("TwitterLoginApiError");
			}
		}
	}

}
