/*
 * When the questant dialog appears, records the alert's id through AlertManager using the building
 * activity as context. It relies on owner.alertDto being non-null, which createDialog checks
 * before it attaches this listener.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AlertQuestantShowListener implements DialogInterface.OnShowListener {
    final AlertQuestantDialog owner;

    final Activity activity;

    AlertQuestantShowListener(AlertQuestantDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Logger.debug(AlertQuestantDialog.TAG, "onShow");

        Context context = activity;
        String id = owner.alertDto.id;
        AlertManager.markQuestantShown(context, id);
    }
}
