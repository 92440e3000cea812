package jp.co.solnevan.mtl.userlog.util;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/**
 * ロガークラス
 */
public class Logger {

	private Logger() {
		// Do Nothing.
	}

	/**
	 * Verboseログ出力
	 * @param msg メッセージ
	 */
	public static void v(final String msg) {
		// Index 4 is the caller of this method, counted from addFileLine through both Logprint
		// overloads.
		Logprint(Log.VERBOSE, msg, 4);
	}

	/**
	 * Debugログ出力
	 * @param msg メッセージ
	 */
	public static void d(final String msg) {
		Logprint(Log.DEBUG, msg, 4);
	}

	/**
	 * Infoログ出力
	 * @param msg メッセージ
	 */
	public static void i(final String msg) {
		Logprint(Log.INFO, msg, 4);
	}

	/**
	 * Warnログ出力
	 * @param msg メッセージ
	 */
	public static void w(final String msg) {
		Logprint(Log.WARN, msg, 4);
	}

	/**
	 * Information for any Exceptionログ出力
	 * @param msg メッセージ
	 */
	public static void e(final String msg) {
		Logprint(Log.ERROR, msg, 4);
	}

	public static void checkNull(final String key, final Object obj) {
		if (obj == null) {
			// These arguments bind to the varargs Logprint, with key as the tag and the literal as
			// the format.
			Logprint(Log.WARN, key, "NULL...");
		} else {
			Logprint(Log.INFO, key, "NOT NULL!");
		}
	}

	public static void exception(final Throwable e) {
		// Logs only when isDebug is set. The message line also needs isOutputLog, but the stack
		// lines go straight to Log.w and need only isDebug.
		if (!ConfigUtil.isDebug()) {
			return;
		}
		if (e != null) {
			// getTag(2) names the class that called exception.
			Logprint(Log.WARN, getTag(2), "%s", e.getMessage());
			for (final StackTraceElement ste : getStackTrace(e)) {
				Log.w(getTag(2), "at " + ste.toString());
			}
		}
	}

	/**
	 * スタックトレースの取得
	 * @return スタックトレース
	 */

	public static StackTraceElement[] getStackTrace(final Throwable e) {
		StackTraceElement[] output;
		try {
			output = e.getStackTrace();
			if (output == null) {
				output = new StackTraceElement[0];
			}
		} catch (final NullPointerException npe) {
			Logger.w("getStackTrace() called but no trace available");
			output = new StackTraceElement[0];
		}
		return output;
	}

	/**
	 * Verboseログ出力
	 * @param tag クラス
	 * @param msg メッセージ
	 */
	public static void v(final String tag, final String msg) {
		// Index 3 is the caller of this method, counted from addFileLine through one Logprint.
		Logprint(Log.VERBOSE, tag, msg, 3);
	}

	/**
	 * Debugログ出力
	 * @param tag クラス
	 * @param msg メッセージ
	 */
	public static void d(final String tag, final String msg) {
		Logprint(Log.DEBUG, tag, msg, 3);
	}

	/**
	 * Infoログ出力
	 * @param tag クラス
	 * @param msg メッセージ
	 */
	public static void i(final String tag, final String msg) {
		Logprint(Log.INFO, tag, msg, 3);
	}

	/**
	 * Warnログ出力
	 * @param tag クラス
	 * @param msg メッセージ
	 */
	public static void w(final String tag, final String msg) {
		Logprint(Log.WARN, tag, msg, 3);
	}

	/**
	 * Information for any Exceptionログ出力
	 * @param tag クラス
	 * @param msg メッセージ
	 */
	public static void e(final String tag, final String msg) {
		Logprint(Log.ERROR, tag, msg, 3);
	}

	/**
	 * Verboseログ出力
	 * @param tag クラス
	 * @param format フォーマット
	 * @param args 引数
	 */
	public static void v(final String tag, final String format, final Object... args) {
		Logprint(Log.VERBOSE, tag, format, args);
	}

	/**
	 * Debugログ出力
	 * @param tag クラス
	 * @param format フォーマット
	 * @param args 引数
	 */
	public static void d(final String tag, final String format, final Object... args) {
		Logprint(Log.DEBUG, tag, format, args);
	}

	/**
	 * Infoログ出力
	 * @param tag クラス
	 * @param format フォーマット
	 * @param args 引数
	 */
	public static void i(final String tag, final String format, final Object... args) {
		Logprint(Log.INFO, tag, format, args);
	}

	/**
	 * Warnログ出力
	 * @param tag クラス
	 * @param format フォーマット
	 * @param args 引数
	 */
	public static void w(final String tag, final String format, final Object... args) {
		Logprint(Log.WARN, tag, format, args);
	}

	/**
	 * Information for any Exceptionログ出力
	 * @param tag クラス
	 * @param format フォーマット
	 * @param args 引数
	 */
	public static void e(final String tag, final String format, final Object... args) {
		Logprint(Log.ERROR, tag, format, args);
	}

	/**
	 * openGLError
	 */
	public static void checkEglError(final String tag, final String prompt, final EGL10 egl) {
		int error;
		// Keeps reading until eglGetError returns EGL_SUCCESS, logging each queued code in hex.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Logger.e(tag, "%s: EGL error: 0x%x", prompt, error);
		}
	}

	/**
	 * ログ出力
	 * @param msg メッセージ
	 * @param index インデックス
	 * @param loglevel ログレベル
	 */
	private static void Logprint(final int loglevel, final String msg, final int index) {
		if (ConfigUtil.isOutputLog()) {
			// getTag(3) names the class that called the public one-argument method.
			Logprint(loglevel, getTag(3), msg, index);
		}
	}

	/**
	 * Stack indexes count frames from addFileLine; adding or removing a wrapper between the public
	 * methods and here makes the tag and file:line point at the wrong frame.
	 */
	private static void Logprint(final int loglevel, final String tag, final String msg, final int index) {
		if (ConfigUtil.isOutputLog()) {
			final String str = addFileLine(msg, index);
			switch (loglevel) {

				case Log.DEBUG:
					Log.d(tag, str);
					break;

				case Log.ERROR:
					Log.e(tag, str);
					break;

				case Log.INFO:
					Log.i(tag, str);
					break;

				case Log.VERBOSE:
					Log.v(tag, str);
					break;

				case Log.WARN:
					Log.w(tag, str);
					break;

				// Unknown levels are dropped silently.
				default:
					break;
			}
		}
	}

	private static void Logprint(final int loglevel, final String tag, final String format, final Object... args) {

		// An empty format logs nothing.
		if (ConfigUtil.isOutputLog() && !calvizo.core.http.StringUtils.isEmpty(format)) {

			// The format always goes through String.format, even with no args, so a literal '%'
			// must be written "%%" or formatting throws.
			final String msg = addFileLine(String.format(format, args), 3);

			switch (loglevel) {

				case Log.DEBUG:
					Log.d(tag, msg);
					break;

				case Log.ERROR:
					Log.e(tag, msg);
					break;

				case Log.INFO:
					Log.i(tag, msg);
					break;

				case Log.VERBOSE:
					Log.v(tag, msg);
					break;

				case Log.WARN:
					Log.w(tag, msg);
					break;

				default:
					break;
			}
		}

	}

	/**
	 * 呼び出し元のクラス名を取得します。
	 * @param index インデックス
	 * @return String
	 */
	private static String getTag(final int index) {
		final Throwable t = new Throwable();
		final StackTraceElement[] e = t.getStackTrace();
		// Keeps the simple class name, e.g. "a.b.Foo" gives "Foo"; a nested class keeps its "$"
		// suffix.
		final String[] strs = e[index].getClassName().split("\\.");
		return strs[strs.length - 1];
	}


	/**
	 * ログ情報にファイルと行番号を表示させる
	 * @param msg メッセージ
	 * @param index インデックス
	 * @return ログ情報
	 */
	private static String addFileLine(final String msg, final int index) {
		final Throwable t = new Throwable();
		final StackTraceElement[] e = t.getStackTrace();
		// Appends the file and line of the chosen frame, giving, for example, "msg(Foo.java:42)".
		return msg + "(" + e[index].getFileName() + ":" + e[index].getLineNumber() + ")";
	}

}
