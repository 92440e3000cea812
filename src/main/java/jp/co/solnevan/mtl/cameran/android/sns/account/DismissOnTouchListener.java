/*
 * Dismisses the photo option dialog on any touch of the view it is set on, and returns false so
 * the touch itself is not consumed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {
    final PhotoOptionDialogFragment dialog;

    DismissOnTouchListener(PhotoOptionDialogFragment dialog) {
        this.dialog = dialog;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.dialog.dismissAllowingStateLoss();
		return false;
	}
}
