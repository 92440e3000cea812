/*
 * Closes the given dialog, then posts a DismissRefreshRunnable built from this listener to a
 * Handler on the current thread, so that runnable runs after the click handling has returned.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final CommonFragment owner;
	final Dialog dialog;

	DismissClickListener(CommonFragment controller, Dialog dialog) {
		this.owner = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();

		DismissRefreshRunnable runnable = new DismissRefreshRunnable(this);
		new Handler().post(runnable);
	}
}
