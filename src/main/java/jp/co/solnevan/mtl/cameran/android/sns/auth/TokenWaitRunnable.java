/*
 * Reports credentials as present when the check was skipped because 15 minutes had not yet passed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class TokenWaitRunnable implements Runnable {
	final TokenCheckRunnable parent;
	TokenWaitRunnable(TokenCheckRunnable argParent) {
		parent = argParent;
	}
	@Override
	public void run() {
		parent.callback.onTokenCheck(true, null);
	}
}
