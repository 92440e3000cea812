/*
 * Click handler for the dialog's negative button: reports the dialog's id with result 1 to the
 * owner's listener when one is set, then dismisses the dialog it holds.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.app.Dialog;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final RewardPointDialog owner;
    final int dialogId;
    final Dialog dialog;

    NegativeClickListener(RewardPointDialog owner, int dialogId, Dialog dialog) {
        this.owner = owner;
        this.dialogId = dialogId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onDialogResult(dialogId, 1);
        }
        dialog.dismiss();
    }
};
