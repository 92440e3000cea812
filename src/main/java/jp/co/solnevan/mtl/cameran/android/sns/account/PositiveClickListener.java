/*
 * Click handler for the positive button of CameranDialogFragment. It reports the dialog id through
 * onPositiveClick when a listener exists, then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.view.View;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class PositiveClickListener implements View.OnClickListener{
    final CameranDialogFragment dialogFragment;
    final int dialogId;
    final Dialog dialog;

    PositiveClickListener(CameranDialogFragment dialogFragment, int dialogId, Dialog dialog){

        this.dialogFragment = dialogFragment;
        this.dialogId = dialogId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(CameranDialogFragment.TAG, "setPositiveButton() onClick()　dialogID = " + dialogId);
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onPositiveClick(dialogId);
        }
        // dismiss runs even without a listener, and it does not fire the OnCancelListener, so no
        // cancel event follows.
        dialog.dismiss();
    }
}
