/*
 * Handles the top button of the photo option dialog: it passes the dialog's request code to the
 * listener, when one was given, and then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class TopButtonClickListener implements View.OnClickListener {

    final PhotoOptionDialogFragment dialog;
    final PhotoOptionListener listener;
    final int requestCode;

    TopButtonClickListener(PhotoOptionDialogFragment dialog, PhotoOptionListener listener, int requestCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        if (this.listener  != null) this.listener.onTopClick(this.requestCode);
        this.dialog.dismissAllowingStateLoss();
    }
}
