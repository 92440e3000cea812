/*
 * Logs out accountName through the owner's snsLoginManager, then posts LogoutFinishRunnable to
 * handler. The switch and progress updates therefore happen on the handler's thread rather than on
 * whatever thread runs this.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class LogoutRunnable implements Runnable {
	final SnsSettingsFragment owner;
	final String accountName;
	final Handler handler;
	
	LogoutRunnable(SnsSettingsFragment t, String accountName, Handler handler) {
		owner = t;
		this.accountName = accountName;
		this.handler = handler;
	}

	@Override
	public void run() {
		owner.snsLoginManager.logout(accountName);
		Logger.debug(SnsSettingsFragment.TAG, "%s logout success", accountName);
		
		handler.post(new LogoutFinishRunnable(this));
	}

}
