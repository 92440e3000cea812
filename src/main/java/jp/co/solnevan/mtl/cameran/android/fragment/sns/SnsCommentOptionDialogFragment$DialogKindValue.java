/*
 * Values for the dialog kind key: onCreateDialog shows only the delete button for 1, report and
 * reply for 2, and sets up no upper button otherwise.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

/** ダイアログ種別 */
public class SnsCommentOptionDialogFragment$DialogKindValue {
	/** 自分のコメント（削除） */
	public static final int VALUE_MY_COMMENT = 1;
	/** 他人のコメント（通報 返信） */
	public static final int VALUE_OTHERS_COMMENT = 2;

	final SnsCommentOptionDialogFragment fragment;

	public SnsCommentOptionDialogFragment$DialogKindValue(SnsCommentOptionDialogFragment fragment) {
		this.fragment = fragment;
	}
}
