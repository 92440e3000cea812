/*
 * Clears popupDismissing on the activity reached through HsvPopupDismissListener, which posts this
 * task 50 ms after a dismiss.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class ResetHsvFlagTask implements Runnable {

	final HsvPopupDismissListener dismissListener;

	ResetHsvFlagTask(HsvPopupDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void run() {
		dismissListener.activity.popupDismissing = false;
	}

}
