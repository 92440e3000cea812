/*
 * Wraps dialog show, fragment-dialog add and dismiss so that the exceptions these calls can throw
 * when the window or activity state no longer allows them are logged instead of reaching the
 * caller.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

/**
 * ダイアログ使用時にクラッシュを引き起こす問題に対処するためのメソッド群
 *
 */
public class DialogHelper {

	/**
	 * Safety use to dialog#show.
	 * 
	 * @param dialog
	 */
	public static void show(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.show();
			} catch (IllegalStateException e) {
				Logger.logException(e);
			} catch (NullPointerException e) {
				Logger.logException(e);
			} catch (WindowManager.BadTokenException e) {
				Logger.logException(e);
			}
		}
	}
	
	/**
	 * 気を付けて使うこと
	 * @param dialog
	 * @param fragmentManager
	 * @param tag
	 */
	public static void showFragment(DialogFragment dialog, FragmentManager fragmentManager, String tag) {
		
		// A null dialog, a null manager or an empty tag makes the call do nothing.
		if(dialog == null || fragmentManager == null || StringUtils.isEmpty(tag)) {
			return;
		}
		
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(dialog, tag);
			// commitAllowingStateLoss lets the add commit even after the activity has saved its
			// state, but the add may then be missing when that state is restored.
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}
	
    public static void dismiss(Dialog dialog) {
    	try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}
    }
}
