/*
 * Adapts mixi AuthListener events to a FacebookLoginListener by posting one small Runnable per
 * event to the Handler created in MixiShareManager.authorize, so the listener runs on that
 * Handler's thread. Cancel maps to onCancel, and completion maps to onSuccess with the mixi name;
 * the Bundle is not read. Both error kinds map to onError.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.os.Bundle;
import android.os.Handler;

import com.f.mixiauth.AuthException;
import com.f.mixiauth.AuthListener;
import com.f.mixiauth.WebAuthException;

class MixiAuthCallback implements AuthListener {
	final MixiShareManager outer;
	final Handler handler;
	final FacebookLoginListener callback;
	MixiAuthCallback (MixiShareManager argOuter, Handler argHandler, FacebookLoginListener argCallback) {
		outer = argOuter;
		handler = argHandler;
		callback = argCallback;
	}
	@Override
	public void onCancel() {
        handler.post(new CompleteRunnable(this));
	}
	@Override
	public void onComplete(Bundle values) {
		handler.post(new ShareErrorRunnable(this));
	}
	@Override
	public void onWebError(final WebAuthException e) {
		handler.post(new MixiErrorRunnable(this, e));
	}
	@Override
	public void onError(final AuthException e) {
		handler.post(new AuthErrorRunnable(this, e));
	}
}
