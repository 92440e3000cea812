package jp.co.solnevan.mtl.cameran.android.filters;

/**
 * SharedPreferences保存用enum
 *
 */
enum PreferenceKey
{
	uuid,									// UUID
	registration_id,						// 登録ID
	wallpapers_count,						// 待ち受け数
	badge_count,							// バッジ数
	has_back_camera,						// バックカメラ有無
	camera_setting_in,						// インカメ有効化
	camera_setting_flash,					// フラッシュON/OFF
	/**
	 * Only 0, 3, 5 and 10 seconds are allowed.
	 */
	camera_setting_timer,					// セルフタイマー（0,3,5,10）
	/**
	 * Only 1 to 5 shots are allowed.
	 */
	camera_setting_shot,					// シャッタ回数（1,2,3,4,5）
	camera_setting_silent,					// シャッター音無(ミュート)
	camera_setting_silent_dialog_show,		// サイレントにするか選択するときに出すダイアログ
	camera_menu_shake,						// カメラ設定メニューでシェイク接写の設定値（true:on/false:off）
	/**
	 * Stored as 0 or 1, not as a boolean like the neighbouring flags.
	 */
	camera_menu_grid,						// カメラ設定メニューで格子線の設定値（0:off/1:on）
	setting_menu_push,						// 設定メニューでプッシュ通知の設定値（true:on/false:off）
	setting_menu_save,						// 設定メニューで撮影写真の設定値（true:on/false:off）
	notice_count,							// お知らせリストに表示されているお知らせ数
	notice_read_count,						// 直近読んだお知らせリストのうち未読件数
	notice_list,							// お知らせリスト（JSON形式）
	notice_state_list,						// お知らせの表示状態リスト（JSON形式）
	locale,									// ロケール(カンマ連結)
	locale_language,						// 言語コード
	badge_key,								// SNS認証用バッヂキー
	sns_self_phone_no,						// SNS認証用自分電話番号
	sns_auth_phone_no,						// SNS認証用電話番号
	sns_auth_phone_no_method,				// SNS認証用電話番号投稿メソッド
	sns_auth_sms_authkey,					// SNS認証用SMS認証キー
	sns_auth_phone_fail_count,				// SNS認証用電話番号登録失敗数
	sns_register,							// SNS登録
	/**
	 * The numbers in parentheses run from 2 to 12, with first_welcome taking 1.
	 */
	first_like,								// いいね(2)
	first_comment,							// コメント(3)
	first_post_cameran,						// Cameran投稿(4)
	first_follow,							// フォロー(5)
	sns_find_friend_address,				// 連絡先から友達を連携(6)
	sns_find_friend_facebook,				// Facebookから友達を連携(7)
	sns_find_friend_twitter,				// Twitterから友達を連携(8)
	first_contact_coordination,				// 連絡先連携(9)
	first_facebook_coordination,			// Facebook連携(10)
	first_twitter_coordination,				// Twitter連携(11)
	first_invite_friend,					// 友だちを招待(12)

	// ランダム生成
	carrier_name_select,					// ランダム生成キャリア名
	locale_display_country_select,			// ランダム生成国名

	// SNS
	key_sns_open_screen_count,				// SNS画面表示回数
	key_sns_open_screen_started_first,		// SNS画面初回起動（お知らせ処理用）
	key_sns_show_guide,						// SNSガイド表示
	key_sns_description,					// SNS説明文

	// コーチマーク
	key_show_camera_guide,					// カメラガイド表示
	key_show_filter_guide,					// フィルター選択
	key_show_filter_blur_guide,				// ぼかし選択

	// 友だち/Facebook/twitter
	sns_contact_modify_accounts,					// 連絡先の各アカウント連携
	sns_facebook_modify_accounts,					// Facebookの各アカウント連携
	sns_twitter_modify_accounts,					// Twitterの各アカウント連携
	sns_first_show_invite_friend,					// 初回起動時(アプリインストールで一度だけfalse)
	sns_latest_to_post,								// 最新投稿写真が存在するか？

	// チュートリアル
	first_welcome,							// チュートリアル表示(1)
	setting_start_activity,					// 起動Activity

	// 電話番号用
	allow_number_certification,				// 電話番号Validation
	exec_version_name,						// バージョンNAME(許諾情報)
	post_cameran_photo_count,				// アップロード写真枚数(お知らせ画面用)
	invite_from_contacts_count,				// 連絡先から友達を招待(お知らせ画面用)
	urlscheme_data,							// ハイライトタイムライン表示前にUrlSchemeから受け取ったデータ(対応画面から遷移時に画面URL)

	// サービス連携
	ids_facebook_id,						// Facebook連携ID
	ids_twitter_id,							// Twitter連携ID

	opened_limited_wallpaper,				// 限定フィルタ壁紙を一度開封したか
	disp_limited_filter_activity,			// 限定フィルタのダウンロード促進画面の完了表示

	// ABtest
	abtest_filter_change,					// ABtest:フィルターの下にロムタイトル表示

	first_share_to_cameran_button_on,		// 初回「Cameranでシェアする」ボタンをオンにしたか

	start_save_photo_count,					// 写真保存枚数
	save_photo_count,						// 写真保存枚数(アンケート)
	filter_romance_show,					// ロマンバナータップ
	show_filter_keystrs,					// フィルター表示情報
	shop_filter_key,						// 限定タブで開くフィルタのキー
	filter_alert_info_read,					// フィルターアラート情報表示/非表示
	filter_directory_rename, 				// フィルター名リネーム

	like_count,								// いいね数
	comment_count,							// コメント数
	follow_count,							// フォロー数
	follower_count,							// フォロワー数
	last_launch_time,						// 最終起動日時

	rom_user_judge_show_initiail_view, 		// 課金ユーザー判定にてローム画面遷移数

	push_contents_url,						// プッシュ通知経由で来た場合のWebViewリクエストURL

	setting_menu_save_show,					// 写真保存設定表示履歴

	account_icon_url,						// アカウントアイコンURL (インテント経由で起動したときのみセット)

	repair_news_readed_status,			// 修正お知らせの既読状態

	application_json,						// RIDDレシート用

	grid_source,							// Grid/Listで選んだID

	user_source,
	user_source_url,
	/**ファン度を表示させたか*/
	fan_user,
	/**ファン度*/
	fan_type,

	stayed_time,							// アプリ滞在時間
	stayed_time_last_time,					// 最終アプリ滞在時間

	user_type,								// ユーザタイプ(普通/有料)

	read_productIDs,						// 既読購入商品ID

	mail_magazine_status,					// メルマガ許諾設定

	ridd_subscription_shop_user_identifier, // ROMサブスクリプションユーザー情報
	rwd_subscription_product_identifier, // RWDサブスクリプションユーザー情報

	show_limited_guide,						// 希少ロムコーチマーク
	popular_alert_read_prefix, 				// ROMアラート表示
	subscribe_history, //本日ROM定期購読スタート有無
	app_to_app_download_app_package,		// アプリ間ダウンロードのアプリパッケージ名保存
	incentive_prefix,
	inquiry_json,
	login_type,								// ログイン種別
	login_user_id,							// ログインID
	profile_registered,						// プロフィール登録済み
	send_token_is_authorized,				// トークン認証済み
	token_right,							// 認証済みトークン
}
