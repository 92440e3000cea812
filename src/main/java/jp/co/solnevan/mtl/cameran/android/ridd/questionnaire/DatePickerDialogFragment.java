/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding a DatePicker. The picker
 * starts at the epoch milliseconds stored under "DATE_MILLIS" in the arguments. show rejects a
 * null bundle or a non-Fragment target, and adds the dialog only when none exists under the
 * class-name tag. Date changes are clamped by DatePickerDateChangedListener. The finish button
 * reports the date to the target fragment as a DateSelectListener, and the cancel button only
 * closes the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 日付選択ダイアログ
 */
public class DatePickerDialogFragment extends DialogFragment {
	/** TAG */
	private static final String TAG = DatePickerDialogFragment.class.getSimpleName();

	/**
	 * Returns the fragment registered under TAG when it is this class, otherwise null. show uses
	 * the result to avoid stacking a second dialog.
	 */
	private static final DatePickerDialogFragment findDialog(
			FragmentManager manager) {
		Fragment f = manager.findFragmentByTag(TAG);
		if (f instanceof DatePickerDialogFragment) {
			return (DatePickerDialogFragment) f;
		}
		return null;
	}

	/**
	 * @param target
	 *            Fragmentであること
	 * @param bundle
	 *            "DATE_MILLIS" に初期日付を格納
	 */
	public static final void show(final FragmentManager manager,
			final DateSelectListener target, final Bundle bundle) {
		Logger.debug("Dialog show");

		if (bundle == null) {
			Logger.debug("bundle null");
			throw new RuntimeException("bundle is null");
		}
		// A null target is allowed. The dialog then has no target fragment, and its finish button
		// only closes it.
		if (target != null && !( target instanceof Fragment )) {
			Logger.debug("targetFragment is not Fragment");
			throw new RuntimeException("targetFragment is not Fragment");
		}

		if (findDialog(manager) == null) {
			DatePickerDialogFragment df = new DatePickerDialogFragment();
			df.setArguments(bundle);
			df.setTargetFragment((Fragment) target, 0);

			DialogHelper.showFragment(df, manager, TAG);
			// Running pending transactions now lets an immediate second show find this dialog
			// through findDialog. Failures here are logged rather than thrown.
			try {
				manager.executePendingTransactions();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (IllegalStateException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reapplies the full screen width to the window once the activity exists.
		Dialog ad = getDialog();
		WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		ad.getWindow().setAttributes(lp);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.SnsPhotoOptionDialog);
		dialog.setContentView(R.layout.sns_ridd_questionnaire_input_datepicker_layout);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);

		Bundle args = getArguments();
		// A missing key reads as 0, so the picker would start at the epoch date in the device's
		// time zone.
		long initDateMillis = args.getLong("DATE_MILLIS");
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(initDateMillis);
		
		final DatePicker picker = (DatePicker) dialog.findViewById(R.id.sns_ridd_questionnaire_input_datepicker);

		picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH), new DatePickerDateChangedListener(this));
		
		// This is null when show received a null target; DatePickerFinishListener checks for that
		// case.
		final DateSelectListener listener = (DateSelectListener) getTargetFragment();
		
		final Button button1 = (Button) dialog.findViewById(R.id.sns_ridd_questionnaire_input_datepicker_finish_button);
		button1.setOnClickListener(new DatePickerFinishListener(this, listener, picker));
		
		final Button button2 = (Button) dialog.findViewById(R.id.sns_ridd_questionnaire_input_datepicker_cancel_button);
		button2.setOnClickListener(new DatePickerCancelListener(this));

		return dialog;
	}
}
