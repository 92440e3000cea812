/*
 * Negative-button handler for the popup's dialog that marks the popup not visible, dismisses the
 * dialog and passes its fixed which index to onNegativeClick.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.view.View;

class SnsDialogCancelListener implements View.OnClickListener {

    final SnsSignupPopup popup;
    final int which;

    SnsDialogCancelListener(SnsSignupPopup popup, int which) {
        this.popup = popup;
        this.which = which;
    }

    public void onClick(View view) {
        popup.popupVisible = false;
        popup.dialog.dismiss();
        popup.onNegativeClick(which);
    }
}
