/*
 * Reports a mixi AuthException to the login listener on the Handler thread, as an error string of
 * the form authorize:<exception simple name>:<message>.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.f.mixiauth.AuthException;

class AuthErrorRunnable implements Runnable {
	final MixiAuthCallback parent;
	final AuthException error;
	AuthErrorRunnable (MixiAuthCallback argParent, AuthException argError) {
		parent = argParent;
		error = argError;
	}
	@Override
	public void run() {
        parent.callback.onError("authorize:" + error.getClass().getSimpleName() + ":" + error.getMessage());
	}
}
