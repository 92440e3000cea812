/*
 * Bundle keys for the comment option dialog: the dialog ID passed back to the listener, and the
 * kind that picks which buttons appear.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

/**
 * <pre>
 * コメントオプションダイアログキー
 * </pre>
 *
 */
public class SnsCommentOptionDialogFragment$CommentOptionBundleKey {
	/** ダイアログID */
	public static final String DIALOG_ID = "dialog_id";

	/** ダイアログ種別 */
	public static final String DIALOG_KIND = "dialog_kind";

	final SnsCommentOptionDialogFragment fragment;

	public SnsCommentOptionDialogFragment$CommentOptionBundleKey(SnsCommentOptionDialogFragment fragment) {
		this.fragment = fragment;
	}
}
