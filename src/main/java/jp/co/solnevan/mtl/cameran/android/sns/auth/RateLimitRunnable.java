/*
 * Tells the token-check callback that credentials exist but Twitter's rate limit was hit, and
 * passes that exception along.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

class RateLimitRunnable implements Runnable {
	final TokenCheckRunnable parent;
	final Exception error;
	RateLimitRunnable(TokenCheckRunnable argParent, Exception argError) {
		parent = argParent;
		error = argError;
	}
	@Override
	public void run() {
		parent.callback.onTokenCheck(true, error);
	}
}
