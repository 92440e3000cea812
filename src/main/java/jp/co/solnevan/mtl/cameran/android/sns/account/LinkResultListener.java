/*
 * Facebook counterpart of LinkAccountCallback. On a successful login it starts the friend search
 * when Facebook accounts need modifying or the user is not logged in. That path runs action code 4
 * and, for a logged-in user, sends action log 4 with root 2. Otherwise it starts the
 * modify-account task. On a failed login it sets snsName to facebookName and starts the Facebook
 * login.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.LoginResultCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class LinkResultListener implements LoginResultCallback {
    final SnsFindFriendsFragment owner;

    LinkResultListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            boolean login = owner.userSettings.isLoggedIn();
            // Example: not logged in makes update true regardless of the modify flag; logged in
            // with the flag false leads to startModifyAccountTask.
            boolean update = owner.userSettings.isSnsFacebookModifyAccounts() || !login;
            if (update) {
                try {
                    owner.startFindFriendsTask();
                    owner.runActionForCode(4);
                    if (login) {
                        LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
                        map.put(LogParam.root, "2");
                        owner.sendActionLog(4,
                                map);
                    }
                } catch (CoreException e) {
                    Logger.error(e);
                }
            } else {
                owner.startModifyAccountTask();
            }
        } else {
            // snsName is set before the login starts.
            owner.snsName = SnsConstants.facebookName;
            owner.startFacebookLogin();
        }
    }
}
