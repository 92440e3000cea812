/*
 * Delayed task that lowers popupDismissing again; it keeps the listener only to reach the activity
 * through it.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class BlurMenuResetTask implements Runnable
{
    final BlurMenuDismissListener dismissListener;
    BlurMenuResetTask(BlurMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        dismissListener.activity.popupDismissing = false;
    }
}
