/*
 * Dismisses the comment option dialog on any touch event on the view it is attached to. Returning
 * false leaves the event to the view's other handlers.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.MotionEvent;
import android.view.View;

class DialogTouchDismissListener implements View.OnTouchListener {

	final CommentOptionDialogFragment dialog;

	DialogTouchDismissListener(CommentOptionDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dialog.dismissAllowingStateLoss();
		return false;
	}

}
