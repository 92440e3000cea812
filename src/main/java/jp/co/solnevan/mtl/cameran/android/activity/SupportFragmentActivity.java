/*
 * Hosts a SupportFragment screen, added only on first creation so a recreated activity reuses the
 * restored fragment. The back key and popBackStackSafely follow the same rule: with an empty back
 * stack the activity finishes with a slide animation, and otherwise one entry is popped. When
 * popBackStackSafely cannot reach the fragment manager or pop, it restarts the app through
 * SnsHomeActivity.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.SupportFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SupportFragmentActivity extends BaseSnsActivity {

	/**
	 * 終了時のスライドアニメーションを設定する
	 */
	private void overrideCloseAnimation() {
		// Called right after finish() so that this transition replaces the default close
		// animation.
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
	}
	
	@Override
	public boolean onBackKey(KeyEvent event) {
		try {
			final FragmentManager fragmentManager = getFragmentManagerSafe();
			if (fragmentManager.getBackStackEntryCount() == 0) {
				finish();
				overrideCloseAnimation();
			} else {
				popBackStackSafely();
			}

			return true;

		} catch (CoreException e) {
			Logger.error(e);
		}

		// Reached only when getFragmentManagerSafe throws CoreException, reporting the key as
		// unhandled.
		return false;
	}

	@Override
	protected void clearBackStack() {
		// nothing.
	}

	@Override
	public void popBackStackSafely() {
		try {
			final FragmentManager fragmentManager = getFragmentManagerSafe();
			if (fragmentManager.getBackStackEntryCount() == 0) {
				finish();
				overrideCloseAnimation();
				return;
			}
			popBackStackOrThrow();
			return;

		} catch (CoreException e) {
			Logger.error(e);
		} catch (IllegalStateException e) {
			Logger.error(e);
		}
		// Reached only after an exception from the fragment manager or the pop; the app is
		// restarted instead of being left in an unknown state.
		SnsHomeActivity.restartApp(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 再生成時は復元されたフラグメントを使う
		if (savedInstanceState == null) {
			SupportFragment fragment = new SupportFragment();
			SupportFragmentActivity.this.getSupportFragmentManager()
					.beginTransaction().add(R.id.fragment_layout, fragment).commit();
		}
	}
}
