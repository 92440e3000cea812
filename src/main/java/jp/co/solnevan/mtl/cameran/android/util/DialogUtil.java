/*
 * Shows and dismisses dialogs. Some exceptions these calls throw when the window or fragment state
 * no longer allows them are logged through Logger instead of reaching the caller.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Dialog;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * DialogUtil.
 *
 */
@SuppressWarnings("static-method")
public class DialogUtil {
	
	
	/**
	 * Dismiss the dialog.
	 * @param dialog dialog
	 */
	public static void dismiss(Dialog dialog) {
		// Only IllegalArgumentException is caught, so any other exception from dismiss reaches the
		// caller.
		try {
			dialog.dismiss();
		}
		catch (IllegalArgumentException e) {
			Logger.logException(e);
		}
	}
	

	/**
	 * Show the dialog.
	 * @param dialog dialog
	 */
	public static void show(Dialog dialog) {
		// A null dialog is ignored. Otherwise IllegalStateException, NullPointerException and
		// BadTokenException from show are each logged, so a failed show is skipped.
		if (dialog == null) return;

		try {
			dialog.show();
		}
		catch (IllegalStateException e) {
			Logger.logException(e);
		}
		catch (NullPointerException e) {
			Logger.logException(e);
		}
		catch (WindowManager.BadTokenException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Show the dialog.
	 * @param fragment fragment
	 * @param fm fragment manager
	 * @param tag tag
	 */
	public static void show(android.support.v4.app.DialogFragment fragment, android.support.v4.app.FragmentManager fm, String tag) {
		// The method returns silently when the fragment or manager is null or the tag is empty.
		// commitAllowingStateLoss lets the add go ahead even after the activity's state has been
		// saved.
		if (fragment == null || fm == null || StringUtils.isEmpty(tag)) return;
		try {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(fragment, tag);
			ft.commitAllowingStateLoss();
		}
		catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}
}
