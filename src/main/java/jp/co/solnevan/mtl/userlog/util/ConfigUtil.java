package jp.co.solnevan.mtl.userlog.util;

import android.content.Context;

import calvizo.core.http.AppUtils;

/**
 * Process-wide flags, both false by default, so Logger prints nothing until one is set.
 */
public class ConfigUtil {

	private static boolean sIsDebug = false;
	private static boolean sOutputLog = false;

	/**
	 * Constructor
	 */
	protected ConfigUtil() {
		// Do Nothing.
	}
	
	/**
	 * デバッグかリリースかの判定
	 * @return true ... デバッグ, false ... リリース.
	 */
	public static boolean isDebug() {
		return sIsDebug;
	}
	
	/**
	 * @param debug true ... デバッグ, false ... リリース
	 */
	public static void setDebug(boolean debug) {
		sIsDebug = debug;
	}
	
	/**
	 * ログ出力するかの判定
	 * @return true ... アウトプットする, false ... しない
	 */
	public static boolean isOutputLog() {
		return sOutputLog;
	}
	
	/**
	 * @param debug true ... アウトプットする, false ... しない
	 */
	public static void setOutputLog(boolean debug) {
		sOutputLog = debug;
	}

	
	/**
	 * アプリがデバッグ可能かどうかでデバッグ／ログ出力を設定
	 */
	public static void setDebug(Context context) {
		// Sets both flags from one debuggable check, overriding earlier setDebug(boolean) or
		// setOutputLog calls.
		sIsDebug = AppUtils.isDebuggable(context);
		sOutputLog = AppUtils.isDebuggable(context);
	}
}
