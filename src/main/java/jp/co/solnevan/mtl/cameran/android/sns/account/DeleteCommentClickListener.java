/*
 * Handles a tap on the delete option of the comment option dialog. It passes the dialog id to
 * onDeleteComment when a target is set, then dismisses the dialog in either case.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class DeleteCommentClickListener implements View.OnClickListener {
	
	final CommentOptionDialogFragment dialog;
	final CommentOptionListener target;
	final int dialogId;

	DeleteCommentClickListener(CommentOptionDialogFragment dialog,
			CommentOptionListener targetFragment, int dialogId) {
		this.dialog = dialog;
		this.target = targetFragment;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (target != null) {
			target.onDeleteComment(dialogId);
		}
		dialog.dismissAllowingStateLoss();
	}

}
