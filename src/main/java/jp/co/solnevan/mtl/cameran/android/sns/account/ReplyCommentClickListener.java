/*
 * Handles a tap on the reply option of the comment option dialog. It passes the dialog id to
 * onReplyComment when a target is set, then dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class ReplyCommentClickListener implements View.OnClickListener {
	
	final CommentOptionDialogFragment dialog;
	final CommentOptionListener target;
	final int dialogId;

	ReplyCommentClickListener(CommentOptionDialogFragment dialog,
			CommentOptionListener target, int dialogId) {
		this.dialog = dialog;
		this.target = target;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View v) {
		if (target != null) {
			target.onReplyComment(dialogId);
		}
		dialog.dismissAllowingStateLoss();
	}

}
