/*
 * Handles the result of a Twitter token check for SnsFindFriendsFragment. A verified token starts
 * the friend search when Twitter accounts need modifying or the user is not logged in. That path
 * also runs action code 5 and, for a logged-in user, sends action log 5 with root 2. Otherwise a
 * verified token starts the modify-account task, and a failed check starts a Twitter login through
 * snsLoginManager.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Build;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class LinkAccountCallback implements TokenCheckCallback {
    final SnsFindFriendsFragment owner;

    final TwitterManager result;

    LinkAccountCallback(SnsFindFriendsFragment owner, TwitterManager result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onTokenCheck(boolean verified, Exception e) {
        // The exception is forwarded to the TwitterManager before branching, whether or not the
        // token was verified.
        result.onException(e);
        if (verified) {
            boolean login = owner.userSettings.isLoggedIn();
            // Example: logged in with the modify flag false gives update false, so
            // startModifyAccountTask runs. Not logged in gives update true whatever the flag is.
            boolean update = owner.userSettings.isSnsTwitterModifyAccounts() || !login;
            if (update) {
                try {
                    owner.startFindFriendsTask();
                    owner.runActionForCode(5);
                    // The root "2" log is sent only for a logged-in user.
                    if (login) {
                        LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
                        map.put(LogParam.root, "2");
                        owner.sendActionLog(5, map);
                    }
                } catch (CoreException e1) {
                    Logger.error(e1);
                }
            } else {
                owner.startModifyAccountTask();
            }
        } else {
            try {
                // snsName is set before login2 starts: twitterName on Honeycomb or later, null
                // below it.
                owner.snsName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? SnsConstants.twitterName
                        : null;
                owner.snsLoginManager.login2(SnsConstants.twitterName, false);
            } catch (CoreException e1) {
                Logger.error(e1);
            }
        }
    }
}
