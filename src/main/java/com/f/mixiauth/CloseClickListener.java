/*
 * Handles a click on the close button by reporting cancellation to the dialog's listener, then
 * dismissing the dialog; dismiss fires no cancel callback, so onCancel is reported once.
 */
package com.f.mixiauth;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final AuthDialog dialog;
	
	CloseClickListener(AuthDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.listener.onCancel();
		dialog.dismiss();
	}

}
