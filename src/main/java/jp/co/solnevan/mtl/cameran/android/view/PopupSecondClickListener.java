/*
 * Click handler for a second popup button. It clears sendCloseLog before dismissing, then reports
 * a positive click for its stored position, exactly as the first button does.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

class PopupSecondClickListener implements View.OnClickListener {
    final SnsSignupPopup owner;
    final int position;
    
    PopupSecondClickListener(SnsSignupPopup owner, int position) {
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
