package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * When run, shows a retry toast and then closes the SnsFindFriendsFragment screen.
 */
class ReloadAfterFailureRunnable implements Runnable {
    final SnsFindFriendsFragment owner;

    ReloadAfterFailureRunnable(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showRetryToast();
        owner.closeScreen();
    }
}
