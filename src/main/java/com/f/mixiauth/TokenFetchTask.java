/*
 * Runs on a worker thread after the redirect: stores the code for MixiAuth.requestToken, syncs web
 * cookies, exchanges the code, persists the four token strings and adds them to the redirect
 * bundle for the caller's listener.
 */
package com.f.mixiauth;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

import java.util.Map;

class TokenFetchTask implements Runnable {
	
	final ForwardingListener forwarder;
	final Bundle params;
	
	TokenFetchTask(ForwardingListener forwarder, Bundle params) {
		this.forwarder = forwarder;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			// Must precede requestToken, which reads this static code.
			MixiAuth.code = params.getString("code");
			CookieSyncManager.getInstance().sync();
			Map<String, String> values = forwarder.owner.requestToken();
			
			PrefsStore store = new PrefsStore(MixiAuth.prefix + MixiAuth.suffix, forwarder.owner.context);
			store.putString2("access_token", values.get("access_token"));
			store.putString2("refresh_token", values.get("refresh_token"));
			store.putString2("refresh_term", values.get("refresh_term"));
			store.putString2("refresh_time", values.get("refresh_time"));
			
			// The bundle already holds "code", so the listener receives the code plus the four
			// token values.
			params.putString("access_token", values.get("access_token"));
			params.putString("refresh_token", values.get("refresh_token"));
			params.putString("refresh_term", values.get("refresh_term"));
			params.putString("refresh_time", values.get("refresh_time"));
			forwarder.owner.listener.onComplete(params);
		} catch (Exception e) {
			e.printStackTrace();
			forwarder.owner.listener.onError(new AuthException("Failed to receive access token."));
		}
	}
}
