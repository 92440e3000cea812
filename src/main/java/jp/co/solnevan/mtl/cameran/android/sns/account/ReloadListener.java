/*
 * On a tap, records tracking event 150130 and opens the inappropriate-content dialog. A
 * CoreException from either call is only logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ReloadListener implements OnTabSelectedListener {
    ReloadListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTabSelected(final int pos) {
        try {
            owner.trackEvent(150130);
            // ダイアログ表示
            owner.showInappropriateDialog();
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    final SnsCommentFragment owner;
}
