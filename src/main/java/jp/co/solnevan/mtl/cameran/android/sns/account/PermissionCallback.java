/*
 * Handles the Facebook login result after closing the progress indicator. On failure it shows the
 * account dialog if the Facebook app is installed, and otherwise calls onPositiveClick with 9999.
 * On success it asks for the publish_actions permission and starts the Facebook share only if
 * requestPermission returns false.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class PermissionCallback implements LoginResultCallback {
    PermissionCallback(final SnsCommentFragment fragment,
                       final FacebookManager manager) {
        owner = fragment;
        facebookSession = manager;
    }

    @Override
    public void onResult(final boolean isSuccess) {
        owner.dismissProgress();
        try {
            if (!isSuccess) { // 失敗の場合
                final Context activity = owner.requireActivity();
                if (FacebookManager.isFacebookInstalled(activity)) {
                    owner.showAccountDialog();
                } else {
                    owner.onPositiveClick(9999);
                }
            } else { // 成功の場合
                // A true return stops here without sharing. The fragment is passed to
                // requestPermission as its second argument.
                if (facebookSession.requestPermission("publish_actions",
                          owner)) {
                    return;
                }
                owner.startFacebookShare();
            }
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    final FacebookManager facebookSession;
    final SnsCommentFragment owner;
}
