/*
 * Dismisses the menu dialog on any touch of the view and returns false, so the event is reported
 * as not consumed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {

	final AccountMenuDialog dialog;

	DismissTouchListener(AccountMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dialog.dismissAllowingStateLoss();
		return false;
	}
}
