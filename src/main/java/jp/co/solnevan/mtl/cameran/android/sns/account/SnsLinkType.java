package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * SNS連携選択種別
 * 
 */
enum SnsLinkType {
	/** メールアドレス登録 */
	mail_register,
	/** cameranID管理 */
	cameranid_management,
	/** Facebook連携 */
	facebook,
	/** Twitter連携 */
	twitter,
	/** mixi連携 */
	mixi,
	/** 確認ダイアログ */
	confirm_dialog,
	/** Facebookアカウント選択 */
	facebook_select_account,
	/** 未接続 */
	unconnect_network,
	/** ログアウト */
	logout,
	/** 更新 */
	refresh,
	/** メールマガジン */
	mail_magazine;
}
