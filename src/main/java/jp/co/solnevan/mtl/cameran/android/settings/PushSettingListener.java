/*
 * Receives the auth result for the account named SnsConstants.mixiName. It dismisses progress,
 * logs out through the MixiShareManager held in listener when auth failed, then sets that
 * account's switch to the result.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.ResultCallback;

class PushSettingListener implements ResultCallback {
	final SnsSettingsFragment owner;
	final MixiShareManager listener;
	
	PushSettingListener(SnsSettingsFragment t, MixiShareManager l) {
		owner = t;
		listener = l;
	}

	@Override
	public void onResult(boolean authResult) {
		owner.dismissProgress();
		if(!authResult) {
			listener.logout();
		}
		owner.updateSnsSwitch(SnsConstants.mixiName, authResult);
	}

}
