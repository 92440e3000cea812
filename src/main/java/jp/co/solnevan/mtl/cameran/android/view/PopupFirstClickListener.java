/*
 * Click handler for a popup button bound to a position. It clears sendCloseLog before dismissing
 * so the dismiss listener logs no close event, then reports a positive click.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

class PopupFirstClickListener implements View.OnClickListener {
    final SnsSignupPopup owner;
    final int position;
    
    PopupFirstClickListener(SnsSignupPopup owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        owner.sendCloseLog = false;
        owner.popupWindow.dismiss();
        owner.onPositiveClick(position);
    }
}
