/*
 * Runnable that passes the try-again message resource to LayoutUtil.setContentLayout for the given
 * activity. Anything thrown, errors included, is logged and not rethrown, so a posted run never
 * propagates a failure.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

final class ErrorToastRunnable implements Runnable {
    final Activity activity;

    ErrorToastRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            LayoutUtil.setContentLayout(activity, R.string.msg_try_again);
        } catch (Throwable out) { Logger.log(out); }
    }
}
