/*
 * Holds the entered code and, when run, only posts SmsAuthRequestRunnable to handler, so the
 * request starts on the handler's thread.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

class SmsAuthRunnable implements Runnable {
	final SmsAuthFragment owner;
	final Handler handler;
	final String value;
	
	SmsAuthRunnable(SmsAuthFragment t, Handler h, String v) {
		owner = t;
		handler = h;
		value = v;
	}

	@Override
	public void run() {
		handler.post(new SmsAuthRequestRunnable(this));
	}

}
