/*
 * Runs when the signup popup closes. It may send a close event, marks the first welcome in
 * UserInfoManager, and then lets the popup react through onDismissed.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/** ポップアップが消えた時 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final SnsSignupPopup owner;
    
    PopupDismissListener(SnsSignupPopup owner) {
        this.owner = owner;
    }
    
    @Override
    public void onDismiss() {
        Logger.debug(owner.TAG, "onDismiss sendCloseLog=%s", Boolean.valueOf(owner.sendCloseLog));
        // The event is sent only when an activity exists and sendCloseLog is still true. The
        // button listeners clear that flag before dismissing, so closes caused by a button skip
        // it.
        if (owner.activity != null && owner.sendCloseLog) {
            EventTracker.trackEventWithOptions(owner.getContext(), 6551, null);
        }
        UserInfoManager.getInstance(owner.activity).markFirstWelcome();
        owner.onDismissed();
    }
}
