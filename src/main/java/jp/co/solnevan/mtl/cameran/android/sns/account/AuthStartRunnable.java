/*
 * Runs on a worker thread and only posts an AuthTaskStarter to the handler. The SMS send task is
 * therefore built on the handler's thread, using the number and locale carried here.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import java.util.Locale;

class AuthStartRunnable implements Runnable {

	final SnsAuthSmsFragment fragment;

	final Handler handler;

	final String number;

	final Locale locale;

	AuthStartRunnable(SnsAuthSmsFragment fragment, Handler handler,
			String number, Locale locale) {
		this.fragment = fragment;
		this.handler = handler;
		this.number = number;
		this.locale = locale;
	}

	@Override
	public void run() {
		final Runnable authTaskStarter = new AuthTaskStarter(this);
		handler.post(authTaskStarter);
	}
}
