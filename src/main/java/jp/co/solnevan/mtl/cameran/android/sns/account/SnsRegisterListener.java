/*
 * Runs after registration for a chosen login type. It toggles follow for the fragment's selected
 * friend using the friends adapter, then posts SnsRegisterRunnable on a new Handler to close the
 * screen 100 ms later. If toggleFollow throws a CoreException, the close is never posted.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsRegisterListener implements OnTabSelectedListener {
    final SnsFindFriendsFragment owner;

    SnsRegisterListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(int loginType) {
        Logger.debug(SnsFindFriendsFragment.logTag, "afterRegister loginType=%d", loginType);
        try {
            owner.toggleFollow(owner.selectedFriend, owner.friendsAdapter);
            Handler h = new Handler();
            h.postDelayed(new SnsRegisterRunnable(this), 100);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
