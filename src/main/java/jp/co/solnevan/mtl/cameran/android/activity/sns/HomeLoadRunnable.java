/*
 * Runnable that, when run, asks the home activity to update its popular badge.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

class HomeLoadRunnable implements Runnable {
    final SnsHomeActivity home;

    HomeLoadRunnable(SnsHomeActivity home) {
        this.home = home;
    }

    @Override
    public void run() {
        home.updatePopularBadge();
    }
}
