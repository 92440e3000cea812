/*
 * Item click handler for the popup's dialog that marks the popup not visible, dismisses the dialog
 * and passes the item's fixed which index to onPositiveClick.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.view.View;

class SnsDialogItemListener implements View.OnClickListener {

    final SnsSignupPopup popup;
    final int which;

    SnsDialogItemListener(SnsSignupPopup popup, int which) {
        this.popup = popup;
        this.which = which;
    }

    public void onClick(View view) {
        popup.popupVisible = false;
        popup.dialog.dismiss();
        popup.onPositiveClick(which);
    }
}
