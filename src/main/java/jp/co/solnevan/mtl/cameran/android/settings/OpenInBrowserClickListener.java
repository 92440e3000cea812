/*
 * Handles the browser button by calling onOpenInBrowser with the dialog id when a listener was
 * given, then dismissing the sheet only after that call returns.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.View;

class OpenInBrowserClickListener implements View.OnClickListener {
	final ActionSheetDialogFragment dialog;
	final ActionSheetListener target;
	final int dialogId;

	OpenInBrowserClickListener(ActionSheetDialogFragment dialog,
			ActionSheetListener target, int dialogId) {
		super();
		this.dialog = dialog;
		this.target = target;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (target != null)
			target.onOpenInBrowser(dialogId);
		dialog.dismiss();
	}
};
