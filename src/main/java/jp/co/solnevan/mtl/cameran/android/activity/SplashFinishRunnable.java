/*
 * Runnable that finishes the splash activity whenever it is run.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

class SplashFinishRunnable implements Runnable {
    final SplashActivity activity;

    SplashFinishRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
