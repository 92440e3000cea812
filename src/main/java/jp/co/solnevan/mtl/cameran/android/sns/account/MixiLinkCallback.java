/*
 * Handles the result of linking mixi from the account menu. It hides progress, logs the
 * MixiShareManager out on failure, and updates the mixi row to linked or unlinked from the result.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.ResultCallback;

class MixiLinkCallback implements ResultCallback {
    final MixiShareManager authTask;
	final SnsSettingsAccountMenuFragment fragment;

	MixiLinkCallback(SnsSettingsAccountMenuFragment fragment, MixiShareManager authTask) {
		this.fragment = fragment;
        this.authTask = authTask;
	}

    @Override
    public void onResult(boolean result) {
        // Progress is dismissed first, before the logout and the row update, so it goes away even
        // if the update throws.
        fragment.dismissProgress();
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
