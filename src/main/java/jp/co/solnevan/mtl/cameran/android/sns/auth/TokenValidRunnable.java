/*
 * Reports that Twitter accepted the stored token, with credentials present and no exception.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class TokenValidRunnable implements Runnable {
	final TokenCheckRunnable parent;
	TokenValidRunnable(TokenCheckRunnable argParent) {
		parent = argParent;
	}
	@Override
	public void run() {
		parent.callback.onTokenCheck(true, null);
	}
}
