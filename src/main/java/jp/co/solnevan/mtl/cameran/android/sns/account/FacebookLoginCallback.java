/*
 * Reacts to a Facebook login check for the account menu. On success the Facebook row is shown as
 * linked. On failure, when connecting, it starts a new login with the fragment's login behavior
 * and the public_profile permission; otherwise it logs out and shows the row as unlinked.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FacebookLoginCallback implements LoginResultCallback {

	/**
	 * Decides what a failed check does: retry login when true, log out when false.
	 */
	final boolean isConnect;
	final SnsSettingsAccountMenuFragment fragment;

	FacebookLoginCallback(SnsSettingsAccountMenuFragment fragment, boolean isConnect) {
		this.fragment = fragment;
		this.isConnect = isConnect;
	}

	@Override
	public void onResult(boolean isSuccess) {
		fragment.dismissProgress();
		if (!isSuccess) {
			if (isConnect) {
				try {
					fragment.getFacebookCallback().setLoginBehavior(fragment.loginBehavior);
					fragment.getFacebookCallback().setRequestedPermission("public_profile");
					fragment.getFacebookCallback().login(-1, fragment);
				} catch (CoreException e) {
					Logger.logError(e);
					fragment.showErrorAndClose();
				}
			} else {
				try {
					fragment.getFacebookCallback().logout();
				} catch (CoreException e) {
					Logger.logError(e);
				}
				// Kept in its own try block so the row is still updated when logout throws.
				try {
					fragment.updateSnsRow(SnsLinkType.facebook, false);
				} catch (CoreException e) {
					Logger.logError(e);
				}
			}
		} else {
			try {
				fragment.updateSnsRow(SnsLinkType.facebook, true);
			} catch (CoreException e) {
				Logger.logError(e);
			}
		}

	}

}
