package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * When run, makes the owner's BaseSnsActivity interactive again. A CoreException from
 * requireActivity is logged, because Runnable.run cannot throw checked exceptions.
 */
class ShowSnsPageRunnable implements Runnable {
    final SnsFindFriendsFragment owner;

    ShowSnsPageRunnable(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ((BaseSnsActivity) owner.requireActivity()).setInteractive(true);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
