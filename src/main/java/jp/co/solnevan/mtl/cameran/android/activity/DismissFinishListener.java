/*
 * Click handler that closes the given dialog and then finishes the splash activity, so one tap
 * removes both the dialog and the screen behind it.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Dialog;
import android.view.View;

class DismissFinishListener implements View.OnClickListener {
    final SplashActivity activity;
    final Dialog dialog;

    DismissFinishListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
