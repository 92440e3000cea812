/*
 * Handles both buttons of the questant alert dialog. The first tap dismisses the dialog and drops
 * the stored reference, so repeated taps do nothing. It then makes sure the owner's host activity
 * and alert data are resolved. Only the positive button then opens the alert's URL.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Dialog;
import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AlertQuestantClickListener implements View.OnClickListener {

    final AlertQuestantDialog owner;

    private Dialog dialog;

    AlertQuestantClickListener(AlertQuestantDialog owner) {
        this.owner = owner;
    }

    /**
     * AlertQuestantDialog.createDialog calls this before wiring the buttons; until then, and after
     * the first tap, onClick returns at once.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.debug(AlertQuestantDialog.TAG, "onClick");

        // すでに押下後の場合は何もしない
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
        // Clearing the reference right after dismissing is what makes a second tap on either
        // button a no-op.
        dialog = null;

        // Fills owner.parentActivity and owner.alertDto if they are still null, because the
        // positive branch reads both.
        owner.parentActivity = owner.resolveParentActivity();

        owner.resolveAlertDto(owner.parentActivity);

        switch (v.getId()) {
        case R.id.dialog_positive_btn:
            Logger.debug(AlertQuestantDialog.TAG, "onClickPositiveButton");
            {
                UserInfoManager userInfoManager = UserInfoManager
                        .getInstance(owner.parentActivity);
                // The URL comes from getUrl, which is given the current login state, so logged-in
                // and anonymous users may be sent to different pages.
                ApplicationUtil.openUrl(owner.parentActivity,
                        owner.alertDto.getUrl(userInfoManager.isLoggedIn()));
                break;
            }
        case R.id.dialog_negative_btn:
            Logger.debug(AlertQuestantDialog.TAG, "onClickNegativeButton");
            break;
        default:
            break;
        }
    }
}
