/*
 * Click handler for the negative button of CameranDialogFragment. It reports the dialog id through
 * onNegativeClick when a listener exists, then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.view.View;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class NegativeClickListener implements View.OnClickListener{
    final CameranDialogFragment dialogFragment;
    final int dialogId;
    final Dialog dialog;

    NegativeClickListener(CameranDialogFragment dialogFragment, int dialogId, Dialog dialog){

        this.dialogFragment = dialogFragment;
        this.dialogId = dialogId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(CameranDialogFragment.TAG, "setNegativeButton() onClick()　dialogID = " + dialogId);
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onNegativeClick(dialogId);
        }
        // dismiss does not fire the dialog's OnCancelListener, so onCancelClick2 is not also
        // reported for this button.
        dialog.dismiss();
    }
}
