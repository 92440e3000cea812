/*
 * Handles the back key for a reward-point dialog. On key release it reports the dialog's id with
 * result 2 to the owner's listener, if one is set, then dismisses the dialog and consumes the
 * event. Key presses and other keys return false.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final RewardPointDialog owner;
    final int dialogId;

    BackKeyListener(RewardPointDialog owner, int dialogId) {
        this.owner = owner;
        this.dialogId = dialogId;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (owner.listener != null) {
                owner.listener.onDialogResult(dialogId, 2);
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }
};
