package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * SNS設定メニュー種別
 *
 */
enum SettingsMenuItem {
	/** フィルタ設定メニュー */
	filter,
	
	/** オープン画面設定メニュー */
	open_screen,
	
	/** 通知設定メニュー */
	notification,
	
	/** SNSアカウントメニュー */
	id_account,
	
	/** プロフィールメニュー */
	profile,
	
	/** サポートメニュー */
	support,
	
	/** プライバシー保護メニュー */
	privacy;
}
