/*
 * Runs on LogoutRunnable's handler after the logout call returns, turning that account's switch
 * off and dismissing progress.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

class LogoutFinishRunnable implements Runnable {
	final LogoutRunnable runnable;
	LogoutFinishRunnable(LogoutRunnable r) {
		runnable = r;
	}

	@Override
	public void run() {
		runnable.owner.updateSnsSwitch(runnable.accountName, false);
		runnable.owner.dismissProgress();
	}

}
