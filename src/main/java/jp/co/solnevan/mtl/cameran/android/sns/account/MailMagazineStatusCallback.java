/*
 * Applies the reply to a mail-magazine status request on the account menu. When checkResponse
 * returns true, the switch is put back with restoreSwitch. Otherwise the returned status is saved
 * in UserInfoManager and the switch is set to the opposite of isMailMagazineH().
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class MailMagazineStatusCallback implements Callback<ApiResponseRIDDMailMagazineStatusDto> {

	final Context context;
	final SnsSettingsAccountMenuFragment fragment;

	MailMagazineStatusCallback(SnsSettingsAccountMenuFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onResult(ApiResponseRIDDMailMagazineStatusDto result) {
		fragment.dismissProgress();
		if (fragment.checkResponse(result)) {
			fragment.restoreSwitch();
		} else {
			UserInfoManager infoManager = UserInfoManager.getInstance(context);
			infoManager.setMailMagazineStatus(result.cameranMmKbn);
			fragment.setMailMagazineSwitch(!infoManager.isMailMagazineH());
		}
	}

}
