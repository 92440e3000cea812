package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Runs after sign-in from the more-menu. It refreshes the profile image, logs an event, and then
 * runs the fragment's onLoginSuccess. A CoreException at any step is logged and skips the steps
 * after it.
 */
class PostActionCallback implements OnTabSelectedListener {

	final MoreMenuFragment fragment;
	
	PostActionCallback(MoreMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTabSelected(int position) {
		try {
			// プロフィールを更新する
			fragment.updateProfileImage(fragment.getView());
			// ログを送信する
			EventTracker.trackEventWithOptions(fragment.getActivity(), 230000, null);
			fragment.onLoginSuccess();
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

}
