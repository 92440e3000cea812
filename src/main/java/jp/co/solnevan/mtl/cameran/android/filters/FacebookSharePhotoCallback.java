/*
 * Handles the photo-upload API result on the Facebook path. A successful status hands the response
 * to shareSnsPhoto for posting; otherwise the manager's callback gets a share-photo failure.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.task.callback.ResultCallback;


class FacebookSharePhotoCallback implements ResultCallback<ApiResponseSharePhotoDto> {
	final SnsLoginManager controller;

	FacebookSharePhotoCallback(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onResult(ApiResponseSharePhotoDto result) {
		// Only a non-null result with the expected status is needed here; unlike the Twitter path,
		// an empty url is not rejected.
		if (result != null && SnsConstants.apiVersion.equals(result.status)) {
			// SNS共有
			controller.shareSnsPhoto(SnsConstants.facebookName, result);
		} else {
			Logger.warning(SnsLoginManager.TAG, "Facebook photo api failed");
			// The callback is optional, so a null callback leaves only the warning log.
			if (controller.callback != null) {
				controller.callback.onFacebookSharePhotoFailure("FacebookSharePhotoError");
			}
		}
	}
}
