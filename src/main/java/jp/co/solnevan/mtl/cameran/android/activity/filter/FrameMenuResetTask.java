/*
 * Posted 50 ms after the frame popup closes; sets popupDismissing back to false through the
 * listener's activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class FrameMenuResetTask implements Runnable
{
    final FrameMenuDismissListener dismissListener;
    FrameMenuResetTask(FrameMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        dismissListener.activity.popupDismissing = false;
    }
}
