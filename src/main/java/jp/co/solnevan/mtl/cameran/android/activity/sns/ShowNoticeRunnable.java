/*
 * Runnable that calls the home activity's checkEnterBackground and, only when that returns true,
 * creates a StartupLogger for it and records logEventThree.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import jp.co.solnevan.mtl.cameran.android.filters.StartupLogger;

class ShowNoticeRunnable implements Runnable {
    final SnsHomeActivity home;

    ShowNoticeRunnable(SnsHomeActivity home) {
        this.home = home;
    }

    @Override
    public void run() {
        if (home.checkEnterBackground()) {
            StartupLogger logger = new StartupLogger(home);
            logger.logEventThree();
        }
    }
}
