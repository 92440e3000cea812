package jp.co.solnevan.mtl.cameran.android.settings;

/** サポート関連定数 */
enum SupportMenuType {
	/** APPについて */
	about_app,
	/** 利用規約 */
	terms,
	/** よくある質問 */
	faq,
	/** 問い合わせる */
	inquiry,
	/** ライセンス */
	licence;
}
