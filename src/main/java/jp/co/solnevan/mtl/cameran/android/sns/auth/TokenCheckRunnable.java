/*
 * Checks the stored Twitter token on the background thread started by TwitterManager.checkToken
 * and posts one result Runnable back through the Handler. Without stored credentials the result is
 * invalid. Within 15 minutes of the last successful check it reports valid without any network
 * call. Otherwise it calls getId with the stored token.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;

class TokenCheckRunnable implements Runnable {
	final TwitterManager manager;
	final Handler handler;
	final TokenCheckCallback callback;
	TokenCheckRunnable(TwitterManager argManager, Handler argHandler, TokenCheckCallback argCallback) {
		manager = argManager;
		handler = argHandler;
		callback = argCallback;
	}
	@Override
	public void run() {
	    try {
	        if (manager.tokenStore.hasCredentials()) {
	            if (manager.shouldCheckToken()) {
	                Logger.logDebug(TwitterManager.TAG, "startTwitterGetId");
	                Twitter twitter = manager.createTwitter();
	                twitter.getId();
	                // Saved only after getId succeeds, so a failed or rate-limited call lets the
	                // next check go to the network again.
	                manager.saveLastExecTime();
	                handler.post(new TokenValidRunnable(this));
	            } else {
	                Logger.logDebug(TwitterManager.TAG,
	                                "startTwitterGetId not exec. Wait 15 minutes");
	                handler.post(new TokenWaitRunnable(this));
	            }
	        } else {
	            handler.post(new TokenInvalidRunnable(this));
	        }
	    } catch (Exception e) {
	        // Rate limiting still counts as having credentials; every other failure is logged and
	        // reported as no credentials.
	        if (!(e instanceof TwitterException && ((TwitterException)e).exceededRateLimitation())) {
	            Logger.logError(e);
	            handler.post(new TokenCheckErrorRunnable(this, e));
	        } else {
	            handler.post(new RateLimitRunnable(this, e));
	        }
	    }
	}
}
