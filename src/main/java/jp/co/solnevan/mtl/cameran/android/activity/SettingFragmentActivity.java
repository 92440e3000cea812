/*
 * Hosts the settings screen with a reduced menu, adding an SnsSettingsFragment with "minimum_menu"
 * set to true on first creation. The back key and popBackStackSafely follow the same rule. With an
 * empty fragment back stack they finish the activity with a slide animation; otherwise they pop
 * one entry. They differ on failure: the back key logs and returns false, while popBackStackSafely
 * logs and restarts the app through SnsHomeActivity.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.SnsSettingsFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class SettingFragmentActivity extends BaseSnsActivity {

	/**
	 * Android applies overridePendingTransition to the transition just requested, so callers must
	 * invoke this right after finish().
	 */
	private void overrideCloseAnimation() {
		// 画面を閉じるときのスライドアニメーション
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
	}

	@Override
	protected void clearBackStack() {
	}

	@Override
	public boolean onBackKey(KeyEvent event) {
		try {
			FragmentManager fm = getFragmentManagerSafe();
			if (fm.getBackStackEntryCount() == 0) {
				finish();
				overrideCloseAnimation();
			} else {
				popBackStackSafely();
			}
		} catch (CoreException e) {
			Logger.logException(e);
			// False reports the key as not handled when the fragment manager could not be
			// obtained.
			return false;
		}
		return true;
	}
	
	@Override
	public void popBackStackSafely() {
		try {
			FragmentManager fm = getFragmentManagerSafe();
			if (fm.getBackStackEntryCount() == 0) {
				finish();
				overrideCloseAnimation();
			} else {
				// Both a CoreException and an IllegalStateException from this pop are logged and
				// end in an app restart.
				popBackStackOrThrow();
			}
		} catch (CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartApp(this);
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartApp(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the settings fragment itself, so adding
		// another would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		Fragment fragment = new SnsSettingsFragment();
		Bundle args = new Bundle();
		args.putBoolean("minimum_menu", true);
		fragment.setArguments(args);
		// Uses getSupportFragmentManager directly, so no CoreException can arise here.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_layout, fragment).commit();
	}
}
