/*
 * Runnable that, when run, makes the home activity request notices again.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

class HomeRefreshRunnable implements Runnable {
    final SnsHomeActivity home;

    HomeRefreshRunnable(SnsHomeActivity home) {
        this.home = home;
    }

    @Override
    public void run() {
        home.requestNotice();
    }
}
