/*
 * Clamps the picker to the range from 100 years ago through now, resetting an out-of-range pick to
 * the nearer bound.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 選択日付を100年前から今日までの範囲に制限する
 */
class DatePickerDateChangedListener
implements
		DatePicker.OnDateChangedListener {
	
	final DatePickerDialogFragment owner;

	DatePickerDateChangedListener(DatePickerDialogFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month,
			int day) {
		Calendar now = Calendar.getInstance();
		Calendar d = Calendar.getInstance();
		d.set(year, month, day);
		if (now.before(d)) {
			// Re-initialising with this listener keeps the clamp active for later changes.
			view.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this);
			return;
		}

		// For example, if today is day D of year Y, a pick in year Y-101 resets to day D of year
		// Y-100.
		now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 100);
		if (now.after(d)) {
			view.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this);
		}
	}
}
