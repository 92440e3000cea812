/*
 * Delayed task posted by RgbMenuDismissListener; after 50 ms it sets the activity's
 * popupDismissing back to false.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

class RgbMenuResetTask implements Runnable
{
    final RgbMenuDismissListener dismissListener;
    RgbMenuResetTask(RgbMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        dismissListener.activity.popupDismissing = false;
    }
}
