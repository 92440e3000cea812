/*
 * Callback for the mail magazine status request. On a successful response it stores the returned
 * cameranMmKbn value in the UserInfoManager instance obtained with the application context. An
 * unsuccessful response leaves the stored status unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SplashMailMagazineCallback implements Callback<ApiResponseRIDDMailMagazineStatusDto> {

	final SplashActivity activity;
	
	SplashMailMagazineCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(ApiResponseRIDDMailMagazineStatusDto result) {
		if (ApiBaseTask.isSuccess(result)) {
			UserInfoManager.getInstance(activity.getApplicationContext()).setMailMagazineStatus(result.cameranMmKbn);
    	}
	}

}
