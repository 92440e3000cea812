/*
 * Runnable that holds a tab index fixed at construction, so a switch to that tab can be posted now
 * and performed later.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

class SelectTabRunnable implements Runnable {
    final SnsHomeActivity activity;
    final int tabIndex;

    SelectTabRunnable(SnsHomeActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        activity.switchToTab(tabIndex);
    }
}
