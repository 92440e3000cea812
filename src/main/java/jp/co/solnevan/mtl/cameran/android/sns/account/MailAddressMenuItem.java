package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * メールアドレス設定メニュー種別
 *
 */
enum MailAddressMenuItem {
	/**  メールアドレス変更画面へのリンク */
	change_mail,
	
	/** パスワード変更画面へのリンク */
	change_password;
}
