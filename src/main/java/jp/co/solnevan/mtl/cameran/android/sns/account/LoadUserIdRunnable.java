/*
 * Reads the contacts' phone numbers as one CSV string through ContactUtil. It then posts a
 * FollowRequestRunnable carrying that string to the given Handler, so the follow-up runs on the
 * handler's thread.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;

class LoadUserIdRunnable implements Runnable {
    final SnsFindFriendsFragment owner;

    final Handler handler;

    LoadUserIdRunnable(SnsFindFriendsFragment owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        String ids = new ContactUtil(owner.appContext).getPhoneNumbersCsv();
        handler.post(new FollowRequestRunnable(this, ids));
    }
}
