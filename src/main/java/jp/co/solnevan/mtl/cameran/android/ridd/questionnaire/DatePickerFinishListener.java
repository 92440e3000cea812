/*
 * Reports the picker's year, month and day to the listener as a Calendar, when a listener was
 * given. It then closes the dialog, whether or not a listener exists.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerFinishListener
implements
		android.view.View.OnClickListener {
	
	final DatePickerDialogFragment owner;
	final DateSelectListener callback;
	final DatePicker picker;

	DatePickerFinishListener(DatePickerDialogFragment fragment, DateSelectListener listener, DatePicker datePicker) {
		owner = fragment;
		callback = listener;
		picker = datePicker;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			// The Calendar starts from the current instant, so its time of day is the time of the
			// click, not midnight.
			Calendar selectDate = Calendar.getInstance();
			selectDate.set(Calendar.YEAR, picker.getYear());
			selectDate.set(Calendar.MONTH, picker.getMonth());
			selectDate.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
			callback.onDateSelected(selectDate);
		}
		owner.dismissAllowingStateLoss();
	}
}
