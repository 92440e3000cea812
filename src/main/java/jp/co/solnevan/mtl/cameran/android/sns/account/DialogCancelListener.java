/*
 * Cancel listener that CameranDialogFragment sets on its Dialog. On cancel, it reports the
 * captured dialog id through onCancelClick2 when a listener is set.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener{
    final CameranDialogFragment dialogFragment;
    final int dialogId;

    DialogCancelListener(CameranDialogFragment dialogFragment, int dialogId){
        this.dialogFragment = dialogFragment;
        // The id is captured when the dialog is built, not read again from the arguments.
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onCancelClick2(dialogId);
        }
    }
}
