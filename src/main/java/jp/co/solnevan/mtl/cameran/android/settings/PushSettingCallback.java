/*
 * Handles the push on/off API result for SnsSettingsFragment, keeping the stored setting and
 * pushSwitch in step with owner.isChecked, and dismisses progress in both cases.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;

class PushSettingCallback implements Callback<ApiResponseDto> {
	final SnsSettingsFragment owner;
	
	PushSettingCallback(SnsSettingsFragment t) {
		owner = t;
	}

	@Override
	public void onResult(ApiResponseDto result) {
		if (ApiBaseTask.isSuccess(result)) {
			Logger.debug(SnsSettingsFragment.TAG, "PUSH ON/OFF API success");
			// Stores the opposite of isChecked; with isChecked true, a success saves false.
			owner.pushSettings.setSettingMenuPush(owner.isChecked ? false : true);
		} else {
			Logger.debug(SnsSettingsFragment.TAG, "PUSH ON/OFF API failed");
			// The listener is detached while the switch is reverted, so this programmatic change
			// does not call back into the owner's checked-change handler. With isChecked true, the
			// switch goes to false and true is stored.
			owner.pushSwitch.setOnCheckedChangeListener(null);
			owner.pushSwitch.setChecked(owner.isChecked ? false : true);
			owner.pushSwitch.setOnCheckedChangeListener(owner);
			owner.pushSettings.setSettingMenuPush(owner.isChecked);
		}
		owner.dismissProgress();
	}

}
