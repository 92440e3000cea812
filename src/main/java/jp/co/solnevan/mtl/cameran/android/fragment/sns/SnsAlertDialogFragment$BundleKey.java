/*
 * String keys under which the alert dialog's arguments Bundle stores its settings; the factory
 * methods and callers write them and onCreateDialog reads them back, so changing a key affects
 * both sides at once.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public class SnsAlertDialogFragment$BundleKey {
	/** ダイアログID */
	public static final String DIALOG_ID = "dialog_id";

	/** モード */
	public static final String MODE = "mode";

	/** タイトル */
	public static final String TITLE = "title";

	/** メッセージ */
	public static final String MESSAGE = "message";

	/** ポジティブボタンテキスト */
	public static final String LABEL_POSI = "label_posi";

	/** ネガティブボタンテキスト */
	public static final String LABEL_NEGA = "label_nega";

	/** キャンセルボタンテキスト */
	public static final String LABEL_CANCEL = "label_cancel";

	/** アイコン画像 */
	public static final String ICON_IMAGE = "icon_image";

	/** パターン画像直接指定ID */
	public static final String FILTER_PHOTO = "filter_photo";

	/** ID */
	public static final String PHOTO = "photo";

	/** URL */
	public static final String PHOTO_PATH = "photo_url";

	/**
	 * With PHOTO_WIDTH only the ratio matters in loadImage, and both 0 mean the size is
	 * unspecified.
	 */
	public static final String PHOTO_HEIGHT = "photo_height";

	public static final String PHOTO_WIDTH = "photo_width";

	/**
	 * Read by show with a default of true, so leaving it out keeps the dialog cancelable.
	 */
	public static final String DIALOG_CANCELABLE = "dialog_cancelable";

	public static final String BANNER = "banner";

	final SnsAlertDialogFragment fragment;

	public SnsAlertDialogFragment$BundleKey(SnsAlertDialogFragment fragment) {
		this.fragment = fragment;
	}
}
