/*
 * Closes the owning date picker dialog on click without calling any DateSelectListener. Because it
 * allows state loss, it still works after state is saved.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.view.View;

class DatePickerCancelListener
implements
		android.view.View.OnClickListener {
	
	final DatePickerDialogFragment owner;

	DatePickerCancelListener(DatePickerDialogFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		owner.dismissAllowingStateLoss();
	}
}
