/*
 * Sends an add-friend-by-phone request for one user id. It builds the add task with the fragment's
 * contact-check callback and registers it with the fragment through addAsyncTask before starting
 * it. A CoreException is logged rather than propagated out of run.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.SnsFriendsAddTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FollowRequestRunnable implements Runnable {
    final LoadUserIdRunnable owner;
    final String userId;

    FollowRequestRunnable(LoadUserIdRunnable owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            SnsFriendsAddTask friendsAddTask = new SnsFriendsAddTask(owner.owner.requireActivity(), owner.owner.contactCheckCallback);
            owner.owner.addAsyncTask(friendsAddTask);
            friendsAddTask.addFriendsByPhone(userId);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
