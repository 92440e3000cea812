/*
 * Logs a debug line when the questant alert dialog is cancelled and does nothing else, although it
 * keeps a reference to its owning dialog fragment.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.DialogInterface;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AlertQuestantCancelListener implements DialogInterface.OnCancelListener {
    final AlertQuestantDialog owner;

    AlertQuestantCancelListener(AlertQuestantDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug(AlertQuestantDialog.TAG, "onCancel");
    }
}
