/*
 * Reports a token check that failed for a reason other than rate limiting, treating credentials as
 * absent and passing the exception on.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class TokenCheckErrorRunnable implements Runnable {
	final TokenCheckRunnable parent;
	final Exception error;
	TokenCheckErrorRunnable(TokenCheckRunnable argParent, Exception argError) {
		parent = argParent;
		error = argError;
	}
	@Override
	public void run() {
		parent.callback.onTokenCheck(false, error);
	}
}
