/*
 * Sends tracking event 6010 with no extra data through EventTracker, using the activity as
 * context.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * EventTracker にイベントを通知する Runnable。
 */
class SendMessageRunnable implements Runnable {
    final CameraActivity activity;
    
    SendMessageRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EventTracker.trackLeanplumAndLocalytics(activity, 6010, null);
    }
}
