/*
 * Runs on the handler thread. It builds the SMS send task with the fragment's send callback,
 * stores it in the fragment's authTask and registers it through addAsyncTask. It then starts the
 * send with the carried number and locale.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.SnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AuthTaskStarter implements Runnable {

	final AuthStartRunnable parent;

	AuthTaskStarter(AuthStartRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// Any CoreException is only logged; if it comes from requireActivity, no task is created
		// or sent.
		try {
			parent.fragment.authTask = new SnsAuthSmsSendTask(parent.fragment
					.requireActivity(), parent.fragment.smsSendCallback);
			parent.fragment.addAsyncTask(parent.fragment.authTask);
			parent.fragment.authTask.sendSmsAuth(parent.number, parent.locale);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}
}
