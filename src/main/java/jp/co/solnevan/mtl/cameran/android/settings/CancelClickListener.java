/*
 * Handles the cancel button by notifying the listener, if there is one, with the dialog id, then
 * dismissing the sheet, so the callback runs while the sheet is still showing.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ActionSheetDialogFragment dialog;
	final ActionSheetListener target;
	final int dialogId;

	CancelClickListener(ActionSheetDialogFragment dialog,
			ActionSheetListener target, int dialogId) {
		super();
		this.dialog = dialog;
		this.target = target;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (target != null)
			target.onCancel(dialogId);
		dialog.dismiss();
	}
};
