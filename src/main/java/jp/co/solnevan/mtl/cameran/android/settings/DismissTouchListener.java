/*
 * Closes the action sheet on a touch in its outside area.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
	final ActionSheetDialogFragment dialog;

	DismissTouchListener(ActionSheetDialogFragment dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Allows state loss, so dismissing after the host has saved its state does not throw;
		// returning false leaves the event unconsumed.
		dialog.dismissAllowingStateLoss();
		return false;
	}
}
