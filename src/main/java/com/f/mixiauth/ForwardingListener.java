/*
 * Sits between the dialog and the caller's listener held by MixiAuth, passing cancel and error
 * callbacks straight through but turning a completed redirect into a token exchange on a new
 * thread.
 */
package com.f.mixiauth;

import android.os.Bundle;

class ForwardingListener implements AuthListener {
	
	final MixiAuth owner;
	
	ForwardingListener(MixiAuth owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel() {
		owner.listener.onCancel();
	}
	
	@Override
	public void onComplete(Bundle bundle) {
		// Network work cannot run on Android's main thread, so TokenFetchTask gets its own thread
		// and the final onComplete or onError arrives there.
		TokenFetchTask task = new TokenFetchTask(this, bundle);
		Thread thread = new Thread(task);
		thread.start();
	}
	
	@Override
	public void onWebError(WebAuthException e) {
		owner.listener.onWebError(e);
	}
	
	@Override
	public void onError(AuthException e) {
		owner.listener.onError(e);
	}
}
