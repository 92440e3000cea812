/*
 * Click handler for a third popup button. It clears sendCloseLog before dismissing so no close
 * event is logged, then reports a negative click for its position.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

class PopupThirdClickListener implements View.OnClickListener {
    final SnsSignupPopup owner;
    final int position;
    
    PopupThirdClickListener(SnsSignupPopup owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        owner.sendCloseLog = false;
        owner.popupWindow.dismiss();
        owner.onNegativeClick(position);
    }
}
