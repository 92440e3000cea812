/*
 * Handles the result of a mixi authorization for the account menu. A failure logs the
 * MixiShareManager out, and in both cases the mixi row is updated to match the result. Unlike
 * MixiLinkCallback, it leaves the progress indicator alone.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.ResultCallback;

class MixiAuthCallback implements ResultCallback {
    final MixiShareManager authTask;
	final SnsSettingsAccountMenuFragment fragment;

	MixiAuthCallback(SnsSettingsAccountMenuFragment fragment, MixiShareManager authTask) {
		this.fragment = fragment;
        this.authTask = authTask;
	}

    @Override
    public void onResult(boolean result) {
        if (!result) {
            authTask.logout();
        }
        try {
            fragment.updateSnsRow(SnsLinkType.mixi, result);
        } catch (CoreException e) {
            Logger.logError(e);
        }
    }
}
