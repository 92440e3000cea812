/*
 * Callbacks from the comment option dialog's buttons, each given the dialog ID; no button
 * dismisses the dialog itself.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

/** リスナー. */
public interface SnsCommentOptionDialogFragment$OnCommentOptionClickListener {
	 abstract public void onClickDeleteComment(final int dialogID);
	 abstract public void onClickDialogReportComment(final int dialogID);
	 abstract public void onClickDialogReplyComment(final int dialogID);
	 abstract public void onClickDialogDismiss(final int dialogID);
}
