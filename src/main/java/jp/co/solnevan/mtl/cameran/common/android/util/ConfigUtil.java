package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;

import calvizo.core.http.AppUtils;

/** 環境設定用ユーティリティ＆クラス<br>
 * 
 */
public class ConfigUtil {
	
	/** デバッグフラグ */
	private static boolean sIsDebug = false;
	
	/** ログ出力フラグ */
	private static boolean sOutputLog = false;

	/** コンストラクタ */
	protected ConfigUtil() {
		
	}

	/** デバッグ中かを取得します。
     *
     * @return デバッグ中の場合 true それ以外は false を返します
     */
	public static boolean isDebug() {
		// Both flags stay false until a setter runs; Logger and GoogleAnalyticsUtil read them.
		return sIsDebug;
	}

	/** デバッグ中かを設定します。
	 * 
	 * @param debug デバッグ中の場合 true それ以外は false
	 */
	public static void setDebug(boolean debug) {
		ConfigUtil.sIsDebug = debug;
	}
	
	/**
	 * ログ出力中かを取得します。
	 * @return ログ出力中の場合 true それ以外は false を返します。<br>
	 */
	public static boolean isOutputLog() {
		return sOutputLog;
	}
	
	/**
	 * ログ出力フラグの状態を設定します。
	 * 
	 * @param debug ログ出力中の場合 true それ以外は false を指定してください。<br>
	 */
	public static void setOutputLog(boolean debug) {
		ConfigUtil.sOutputLog = debug;
	}
	
	/**
	 * setDebug & setOutputLog
	 * 
	 * @param context
	 */
	public static void setDebug(Context context) {
		// Both flags follow whether the application is debuggable.
		sIsDebug = AppUtils.isDebuggable(context);
		sOutputLog = AppUtils.isDebuggable(context);
	}
}
