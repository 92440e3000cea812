/*
 * Shared constants for the user-log library: its version string, keys and file or directory names
 * for stored identifiers and app-to-app data, the cap on temporarily saved log items, and the
 * charset and separators used when joining log data.
 */
package jp.co.solnevan.mtl.userlog.constants;

/**
 * 定数クラス
 */
public class Const {
	
	
	/** ログライブラリのバージョン */
	public static final String LOGAPP_VER = "1.1.2";
	
	/** 端末UUID永続化用のキー */
	public static final String UUID_Key = "MTLUserLogUUIDIdentifier";
	/** vendorUUID永続化用のキー */
	public static final String VENDOR_UUID_Key = "MTLUserLogVendorUUIDIdentifier";
	/** RecruitMTLフォルダ名 */
	public static final String DIR_RECRUIT_MTL = "recruitmtl";
	/** vendorUUIDのファイル名 */
	public static final String VENDOR_UUID_FILE_NAME = "mtlconfig.txt";

	/** app_to_apps用ディレクトリ名 */
	public static final String DIR_APP_TO_APPS = ".app2apps";
	/** app_to_apps用ファイル名 */
	public static final String FILE_NAME_APP_TO_APPS = "mtl_app2apps.json";
	
	/** app_to_apps用匿名ユーザ名(スタブ用) */
	public static final String DEFAULT_MTL_APP_USER_NAME = "mtlapp";
	/** app_to_apps用デフォルトタイムスタンプキー名(スタブ用) */
	public static final String DEFAULT_MTL_APP_USER_TIMESTAMS_KEY = "MTLUserLogTimeStampsIdentifier";
	
	
	/** ログ一時保存保持最大数 */
	public static final int SAVE_DUMP_ITEM_NUM = 100;

	/**
	 * DigestUtil.digest uses this charset name to turn its input into bytes before hashing.
	 */
	public static final String CHARSET_UTF8 = "UTF-8";

	public static final String SEPARATOR_URL = "&";
	/** ログデータセパレータ */
	public static final String SEPARATOR_DUMP = ",";
	
}
