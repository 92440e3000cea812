/*
 * Click handler for the cancel button that CameranDialogFragment wires only when a cancel label
 * exists. It reports the dialog id through onCancelClick2 and then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.view.View;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CameranDialogCancelClickListener implements View.OnClickListener{
    final CameranDialogFragment dialogFragment;
    final int dialogId;
    final Dialog dialog;

    CameranDialogCancelClickListener(CameranDialogFragment dialogFragment, int dialogId, Dialog dialog){

        this.dialogFragment = dialogFragment;
        this.dialogId = dialogId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(CameranDialogFragment.TAG, "setCancelButton() onClick()　dialogID = " + dialogId);
        // The listener is null when no DialogCallback was set through a target fragment,
        // showWithListener or the activity.
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onCancelClick2(dialogId);
        }
        // The dialog is dismissed even when there is no listener to notify.
        dialog.dismiss();
    }
}
