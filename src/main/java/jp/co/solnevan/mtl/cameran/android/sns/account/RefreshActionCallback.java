package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Refreshes the more-menu profile image when the callback fires. A CoreException is logged and
 * swallowed, so the caller sees no failure.
 */
class RefreshActionCallback implements OnTabSelectedListener {

	final MoreMenuFragment fragment;
	
	RefreshActionCallback(MoreMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTabSelected(int position) {
		try {
			fragment.updateProfileImage(fragment.getView());
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

}
