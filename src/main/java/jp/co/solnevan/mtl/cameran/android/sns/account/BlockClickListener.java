/*
 * Handles the block button: it forwards the dialog id to onBlockClicked when a listener exists,
 * then dismisses the dialog even if state was already saved.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class BlockClickListener implements View.OnClickListener {

	final AccountMenuDialog dialog;

	final AccountMenuListener listener;

	final int dialogId;

	BlockClickListener(AccountMenuDialog dialog, AccountMenuListener listener, int dialogId) {
		this.dialog = dialog;
		this.listener = listener;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onBlockClicked(dialogId);
		}
		dialog.dismissAllowingStateLoss();
	}
}
