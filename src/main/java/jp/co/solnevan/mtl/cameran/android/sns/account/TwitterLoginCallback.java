/*
 * Reacts to a Twitter token check for the account menu. It hides progress and passes the check's
 * exception to TwitterManager. A valid token marks the Twitter row linked. An invalid one starts a
 * new authorization when connecting, or otherwise logs out and marks the row unlinked.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;

class TwitterLoginCallback implements TokenCheckCallback {

	final TwitterManager authTask;
	final boolean isConnect;
	final SnsSettingsAccountMenuFragment fragment;

	TwitterLoginCallback(SnsSettingsAccountMenuFragment fragment, TwitterManager authTask, boolean isConnect) {
		this.fragment = fragment;
		this.authTask = authTask;
		this.isConnect = isConnect;
	}

	@Override
	public void onTokenCheck(boolean success, Exception e) {
		fragment.dismissProgress();
		// Called on success too, with whatever exception the check reported, which may be null.
		authTask.onException(e);
		if (!success) {
			if (isConnect) {
				authTask.authorize(-1, fragment);

			} else {
				authTask.logout();
				try {
					fragment.updateSnsRow(SnsLinkType.twitter, false);
				} catch (CoreException ce) {
					Logger.logError(ce);
				}
			}
		} else {
			try {
				fragment.updateSnsRow(SnsLinkType.twitter, true);
			} catch (CoreException ce) {
				Logger.logError(ce);
			}
		}
	}
}
