/*
 * Continues a Facebook share after a login attempt, dismissing progress first. On success it
 * requests the publish_actions permission, and starts the share right away when requestPermission
 * returns false. On failure it shows the account dialog if the Facebook app is installed. Any
 * CoreException is logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class PublishPermissionListener implements LoginResultCallback {

    PublishPermissionListener(TimelineFragment timelinefragment, FacebookManager facebookmanager) {
        owner = timelinefragment;
        session = facebookmanager;
    }

    @Override
    public void onResult(boolean result) {
        owner.dismissProgress();

        try {
            if (result) {
                if (!session.requestPermission("publish_actions", owner))
                    owner.startFacebookShare();
                // Returns so that the failure branch below is skipped after a successful login.
                return;
            }
            // Without the Facebook app the positive-click path is run with id 9999.
            if (FacebookManager.isFacebookInstalled(owner.requireActivity()))
                owner.showAccountDialog();
            else
                owner.onPositiveClick(9999);
        } catch (CoreException coreexception) {
            Logger.error(coreexception);
        }
    }

    final TimelineFragment owner;
    final FacebookManager session;
}
