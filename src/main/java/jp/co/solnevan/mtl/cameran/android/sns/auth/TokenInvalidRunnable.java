/*
 * Reports a token check that found no stored credentials, with no exception.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class TokenInvalidRunnable implements Runnable {
	final TokenCheckRunnable parent;
	TokenInvalidRunnable(TokenCheckRunnable argParent) {
		parent = argParent;
	}
	@Override
	public void run() {
		parent.callback.onTokenCheck(false, null);
	}
}
