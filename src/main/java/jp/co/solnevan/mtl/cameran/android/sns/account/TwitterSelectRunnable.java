/*
 * Deferred step that starts a quiet Twitter login through the fragment's SNS login manager,
 * passing false as the second argument.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

class TwitterSelectRunnable implements Runnable {
    final SnsFindFriendsFragment owner;

    TwitterSelectRunnable(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.snsLoginManager.loginQuietly(SnsConstants.twitterName, false);
    }
}
