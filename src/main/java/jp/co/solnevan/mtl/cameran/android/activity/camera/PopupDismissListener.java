/*
 * Dismiss listener for the guide popup. It does no work itself and posts a DismissDelayRunnable to
 * the activity's handler 50 ms later to restore touch, controls and timer icons.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

/**
 * ポップアップが消えた後のリスナー。
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final CameraActivity activity;
    final UserInfoManager item;
    
    PopupDismissListener(CameraActivity activity, UserInfoManager item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onDismiss() {

        // The 50 ms delay means the re-enabling runs after the dismiss callback has returned.
        activity.handler.postDelayed(new DismissDelayRunnable(this), 50);

    }
}
