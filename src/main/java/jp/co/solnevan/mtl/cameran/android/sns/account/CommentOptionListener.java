/*
 * Callbacks from the comment option dialog; each one receives the dialog_id stored in the dialog's
 * arguments.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * コメントのオプションリスナー
 *
 */
public interface CommentOptionListener {
	void onDeleteComment(int idx);

	void onReplyComment(int idx);

	void onReportComment(int idx);

	void onCancelComment(int idx);
}
