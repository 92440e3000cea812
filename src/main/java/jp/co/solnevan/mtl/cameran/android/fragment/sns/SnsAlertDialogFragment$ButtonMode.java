package jp.co.solnevan.mtl.cameran.android.fragment.sns;

/**
 * <pre>
 * ボタンモード
 * </pre>
 *
 */
public class SnsAlertDialogFragment$ButtonMode {
	/** Neutral only */
	public static final int NONE = 0;

	/** OK only */
	public static final int OK = 1;

	/** OK / Cancel */
	public static final int OK_CANCEL = 2;

	/** Yes / No */
	public static final int YES_NO = 3;

	/**
	 * Uses layout dialog_4 with Yes and No as the default labels.
	 */
	public static final int WHICH = 4;

	// Yes / No / Cancel
	public static final int YES_NO_CANCEL = 5;

	final SnsAlertDialogFragment fragment;

	public SnsAlertDialogFragment$ButtonMode(SnsAlertDialogFragment fragment) {
		this.fragment = fragment;
	}
}
