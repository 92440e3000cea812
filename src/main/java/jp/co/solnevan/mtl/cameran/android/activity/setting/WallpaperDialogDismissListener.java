/*
 * One listener type serves two roles. Built with a dialog, it closes that dialog when its button
 * is clicked. Built with the list or detail screen, it clears that screen's mDialog when a dialog
 * is dismissed.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Closes a wallpaper screen's one-button dialog from its button; as a dismiss listener, lets the
 * screen build its next dialog afresh.
 */
class WallpaperDialogDismissListener implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Dialog dialog;
    private final WallpaperListActivity listActivity;
    private final WallpaperDetailActivity detailActivity;

    WallpaperDialogDismissListener(Dialog dialog) {
        this(dialog, null, null);
    }

    WallpaperDialogDismissListener(WallpaperListActivity activity) {
        this(null, activity, null);
    }

    WallpaperDialogDismissListener(WallpaperDetailActivity activity) {
        this(null, null, activity);
    }

    /**
     * The public constructors pass exactly one non-null argument and leave the other two null.
     */
    private WallpaperDialogDismissListener(Dialog dialog, WallpaperListActivity listActivity,
            WallpaperDetailActivity detailActivity) {
        this.dialog = dialog;
        this.listActivity = listActivity;
        this.detailActivity = detailActivity;
    }

    @Override
    public void onClick(View v) {
        // The dialog field is set only by the Dialog constructor.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // With neither screen set, as after the Dialog constructor, dismissal changes nothing.
        if (listActivity != null) {
            listActivity.mDialog = null;
        } else if (detailActivity != null) {
            detailActivity.mDialog = null;
        }
    }
}
