/*
 * Carries the input value and locale for SmsAuthFragment. Running it only posts LocaleTaskRunnable
 * to handler, so the SMS send task is created and started on the handler's thread.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import java.util.Locale;

class LocaleRunnable implements Runnable {
	final SmsAuthFragment owner;
	final Handler handler;
	final String value;
	final Locale locale;
	
	LocaleRunnable(SmsAuthFragment t, Handler h, String v, Locale l) {
		owner = t;
		handler = h;
		value = v;
		locale = l;
	}

	@Override
	public void run() {
		handler.post(new LocaleTaskRunnable(this));
	}

}
