/*
 * Handles the copy-URL button by passing the dialog id to the listener's onCopyUrl when a listener
 * exists, then closing the sheet after that callback.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.View;

class CopyUrlClickListener implements View.OnClickListener {
	final ActionSheetDialogFragment dialog;
	final ActionSheetListener target;
	final int dialogId;

	CopyUrlClickListener(ActionSheetDialogFragment dialog,
			ActionSheetListener target, int dialogId) {
		super();
		this.dialog = dialog;
		this.target = target;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (target != null)
			target.onCopyUrl(dialogId);
		dialog.dismiss();
	}
};
