/*
 * Callback for the user status request. When the response succeeds and the stored user is of type
 * two, it chains into fetching the mail magazine status with the pending value it was built with;
 * otherwise it does nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SplashUserStatusCallback implements Callback<ApiResponseRIDDUserStatusDto> {

	final SplashActivity activity;
	final String pendingValue;
	
	SplashUserStatusCallback(SplashActivity activity, String pendingValue) {
		this.activity = activity;
		this.pendingValue = pendingValue;
	}
	
	@Override
	public void onResult(ApiResponseRIDDUserStatusDto result) {
		if (ApiBaseTask.isSuccess(result) && UserInfoManager.getInstance(activity.getApplicationContext()).isUserTypeTwo()) {
			activity.fetchMailMagazineStatus(pendingValue);
		}
	}

}
