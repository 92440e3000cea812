/*
 * Runs when the signup popup window closes: it sends a close event only while the popup is still
 * marked visible, marks the first welcome as seen and hides any progress indicator.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final SnsSignupPopup popup;

    PopupDismissListener(SnsSignupPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        Logger.debug(popup.TAG, "onDismiss sendCloseLog=%s", popup.popupVisible);
        // A popupVisible of false, as the dialog click listeners set it, suppresses the event, and
        // so does a missing activity.
        if (popup.getActivity() != null && popup.popupVisible) {
            EventTracker.trackEventWithOptions(popup.getActivity(), 6551, null);
        }
        popup.userSession.markFirstWelcome();

        popup.dismissProgress();
    }
}
