/*
 * Handles the photo-upload API result on the Twitter path. A successful status with a non-empty
 * url hands the response to shareSnsPhoto for posting; anything else reports a share-photo failure
 * to the manager's callback.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.task.callback.ResultCallback;


class TwitterSharePhotoCallback implements ResultCallback<ApiResponseSharePhotoDto> {
	final SnsLoginManager controller;

	// コンストラクタ
	TwitterSharePhotoCallback(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}
	@Override
	public void onResult(ApiResponseSharePhotoDto result) {
		// All four checks must pass; a result with the expected status but url "" or null still
		// goes to the failure branch.
		if (result != null && SnsConstants.apiVersion.equals(result.status) && result.url != null && result.url.length() > 0) {
			Logger.info(SnsLoginManager.TAG, "Twitter photo api success URL:%s", result.url);
			// SNS共有
			controller.shareSnsPhoto(SnsConstants.twitterName, result);
		} else {
			Logger.warning(SnsLoginManager.TAG, "Twitter photo api failed");
			if (controller.callback != null) {
				// The callback is optional, so a null callback leaves only the warning log.
				controller.callback.onTwitterSharePhotoFailure("TwitterSharePhotoError");
			}
		}
	}

}
