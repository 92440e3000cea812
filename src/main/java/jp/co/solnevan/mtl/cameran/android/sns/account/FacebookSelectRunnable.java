/*
 * Deferred step that starts a quiet Facebook login through the fragment's SNS login manager,
 * passing false as the second argument.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

class FacebookSelectRunnable implements Runnable {
    final SnsFindFriendsFragment owner;

    FacebookSelectRunnable(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.snsLoginManager.loginQuietly(SnsConstants.facebookName, false);
    }
}
