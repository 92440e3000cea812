/*
 * Reports a mixi WebAuthException to the login listener on the Handler thread, as
 * authorize:<exception simple name>:<message>.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.f.mixiauth.WebAuthException;

class MixiErrorRunnable implements Runnable {
	final MixiAuthCallback parent;
	final WebAuthException error;
	MixiErrorRunnable (MixiAuthCallback argParent, WebAuthException argError) {
		parent = argParent;
		error = argError;
	}
	@Override
	public void run() {
        parent.callback.onError("authorize:" + error.getClass().getSimpleName() + ":" + error.getMessage());
	}
}
