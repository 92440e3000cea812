/*
 * Runs on the Handler thread and forwards a mixi login cancel to the listener's onCancel.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class CompleteRunnable implements Runnable {
	final MixiAuthCallback parent;
	CompleteRunnable (MixiAuthCallback argParent) {
		parent = argParent;
	}
	@Override
	public void run() {
		parent.callback.onCancel();
	}
}
