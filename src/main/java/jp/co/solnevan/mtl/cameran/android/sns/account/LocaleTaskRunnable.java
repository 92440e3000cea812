/*
 * Starts the SMS send request. It builds an SnsAuthSmsSendTask wired to the owner's sendCallback,
 * stores it in owner.smsAuthTask (replacing any earlier task), registers it with addAsyncTask,
 * then calls sendSmsAuth with the value and locale. A CoreException is logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.SnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class LocaleTaskRunnable implements Runnable {
	final LocaleRunnable runner;
	
	LocaleTaskRunnable(LocaleRunnable r) {
		runner = r;
	}

	@Override
	public void run() {
		try {
			runner.owner.smsAuthTask = new SnsAuthSmsSendTask(runner.owner.requireActivity(), runner.owner.sendCallback);
			runner.owner.addAsyncTask(runner.owner.smsAuthTask);
			runner.owner.smsAuthTask.sendSmsAuth(runner.value, runner.locale);
		} catch(CoreException e) {
			Logger.logException(e);
		}
	}

}
