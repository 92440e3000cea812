/*
 * Runnable that passes the try-again message resource to LayoutUtil.setContentLayout. If that
 * throws anything, it falls back to SnsHomeActivity.postRestartOnLooper for the same activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

final class TryAgainToastRunnable implements Runnable {
    final Activity activity;

    TryAgainToastRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            LayoutUtil.setContentLayout(activity, R.string.msg_try_again);
        } catch (Throwable out) {
            SnsHomeActivity.postRestartOnLooper(activity);
        }
    }
}
