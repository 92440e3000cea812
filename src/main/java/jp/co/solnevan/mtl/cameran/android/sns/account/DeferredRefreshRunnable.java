/*
 * Hides the given fragment's tab bar each time it is run.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class DeferredRefreshRunnable implements Runnable {
    DeferredRefreshRunnable(final CommonFragment fragment) {
        target = fragment;
    }

    @Override
    public void run() {
        target.hideTabBar();
    }

    final CommonFragment target;
}
