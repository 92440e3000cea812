/*
 * Stops if the activity is already finishing. On first run it opens the agreement screen and
 * returns; otherwise it routes on straight away.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * 遅延して実行する起動処理: 初回起動では利用規約画面を表示し (戻ると onActivityResult から先へ進む)、
 * それ以外は最初の画面へ進む
 */
class SplashStartRunnable implements Runnable {
    final SplashActivity activity;

    SplashStartRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isFirstRun) {
            try {
                AgreementActivity.start(activity);
                return;
            } catch (CoreException e) {
                // If the agreement screen cannot start, the run falls through to routing, so the
                // splash does not stall.
                Logger.error(e);
            }
        }
        new SplashRouteRunnable(activity).run();
    }
}
