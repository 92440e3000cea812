/*
 * Delayed step that runs after the splash API callback. It initialises the activity and registers
 * the push token. It then fetches either the settings or the mail magazine status for the same
 * pending target, and openAlternate decides which one.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

class SplashDelayedStart implements Runnable {
    final SplashApiCallback callback;

    SplashDelayedStart(SplashApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.initAfterPermissions();
        callback.activity.registerPushToken(callback.pendingTarget);
        if (!callback.openAlternate) {
            callback.activity.fetchSettingsByToken(callback.pendingTarget);
        } else {
            callback.activity.fetchMailMagazineStatus(callback.pendingTarget);
        }
    }
}
