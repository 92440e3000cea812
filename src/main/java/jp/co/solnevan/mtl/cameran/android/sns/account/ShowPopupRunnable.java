/*
 * Runnable that records one tracking event with code 160000 and no parameters, using the owning
 * fragment's context.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class ShowPopupRunnable implements Runnable {
    @Override
    public void run() {
        EventTracker.trackLeanplumAndLocalytics(outerRef.context, 160000, null);
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    ShowPopupRunnable(TimelineFragment owner) {
        this.outerRef = owner;
    }
}
