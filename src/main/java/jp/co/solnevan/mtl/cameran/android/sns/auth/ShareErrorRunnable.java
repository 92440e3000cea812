/*
 * Runs on the Handler thread after a completed mixi login and reports success to the listener with
 * the mixi name.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

class ShareErrorRunnable implements Runnable {
	final MixiAuthCallback parent;
	ShareErrorRunnable (MixiAuthCallback argParent) {
		parent = argParent;
	}
	@Override
	public void run() {
        parent.callback.onSuccess(SnsConstants.mixiName);
	}
}
