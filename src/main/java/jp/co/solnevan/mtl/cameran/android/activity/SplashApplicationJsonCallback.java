/*
 * Callback for the application JSON request that only writes a debug log when it finishes; it
 * never reads the response and changes nothing in the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class SplashApplicationJsonCallback implements Callback<ApiResponseApplicationJsonDto> {

	final SplashActivity activity;
	
	SplashApplicationJsonCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(ApiResponseApplicationJsonDto result) {
		Logger.debug(SplashActivity.TAG, "ApiRequestApplicationJsonTask onFinishTask");
	}

}
