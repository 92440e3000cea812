/*
 * Implemented by the date dialog's target fragment to receive the confirmed date.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import java.util.Calendar;

public interface DateSelectListener {
	void onDateSelected(Calendar calendar);
}
