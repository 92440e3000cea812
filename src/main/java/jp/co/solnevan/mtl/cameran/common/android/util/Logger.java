/*
 * Writes logcat lines tagged with the calling class's simple name and suffixed with the caller's
 * (file:line). The public v/d/i/w/e overloads funnel into three private Logprint variants, each of
 * which returns early unless ConfigUtil.isOutputLog is true. Caller details come from a fresh
 * Throwable's stack trace read at a fixed depth. Those depths depend on exactly how many frames
 * sit between the real caller and getTag or addFileLine.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

import calvizo.core.http.StringUtils;

/**
 * ログ出力用Utilクラス
 */
public class Logger {

	/**
	 * コンストラクタ
	 */
	private Logger() {
		
	}
	
	// print by VERBOSE level
	public static void v(String message) {
		// Depth 4 reaches the caller because addFileLine sees itself, both Logprint frames and
		// this method above it.
		Logprint(Log.VERBOSE, message, 4);
	}
	
	// print by DEBUG level
	public static void d(String message) {
		Logprint(Log.DEBUG, message, 4);
	}
	
	// print by INFO level
	public static void i(String message) {
		Logprint(Log.INFO, message, 4);
	}
	
	// print by WARN level
	public static void w(String message) {
		Logprint(Log.WARN, message, 4);
	}
	
	// print by ERROR level
	public static void e(String message) {
		Logprint(Log.ERROR, message, 4);
	}
	
	// プリントNULLチェック
	public static void checkNull(String name, Object object) {
		if (object==null) {
			// With no format arguments this resolves to the varargs Logprint, so name becomes the
			// tag and the text becomes the format.
			Logprint(Log.WARN, name, "NULL...");
		} else {
			Logprint(Log.INFO, name, "NOT NULL!");
		}
	}

	// Exceptionのメッセージとスタックトレースを出力
	public static void exception(Throwable t) {
		// Gated by isDebug, not isOutputLog. The message line still needs isOutputLog, but the
		// frame lines below go straight to Log.w and are written whenever isDebug is true.
		if (!ConfigUtil.isDebug() || t==null) return;
		
		// getTag(2) skips getTag and exception itself, so the tag names the class that passed in
		// the throwable.
		Logprint(Log.WARN, getTag(2), "%s", t.getMessage());
		for (StackTraceElement st : getStackTrace(t)) {
			Log.w(getTag(2), "at " + st.toString());
		}
	}
	
	// スタックトレースを取得
	public static StackTraceElement[] getStackTrace(Throwable t) {
		StackTraceElement[] trace;
		
		try {
			trace = t.getStackTrace();
			// Ensures the caller always gets an array to iterate, which is empty when no trace
			// exists.
			if (trace == null) {
				trace = new StackTraceElement[0];
			}
		} catch (NullPointerException npe) {
			w("getStackTrace() called but no trace available");
			trace = new StackTraceElement[0];
		}
		
		return trace;
	}
	
	// print by VERBOSE level
	public static void v(String tag, String message) {
		// Depth 3 here, because only one Logprint frame lies between addFileLine and the caller.
		Logprint(Log.VERBOSE, tag, message, 3);
	}
	
	// print by DEBUG level
	public static void d(String tag, String message) {
		Logprint(Log.DEBUG, tag, message, 3);
	}
	
	// print by INFO level
	public static void i(String tag, String message) {
		Logprint(Log.INFO, tag, message, 3);
	}
	
	// print by WARN level
	public static void w(String tag, String message) {
		Logprint(Log.WARN, tag, message, 3);
	}
	
	// print by ERROR level
	public static void e(String tag, String message) {
		Logprint(Log.ERROR, tag, message, 3);
	}
	
	// print by VERBOSE level
	public static void v(String tag, String format, Object... args) {
		Logprint(Log.VERBOSE, tag, format, args);
	}
	
	// print by DEBUG level
	public static void d(String tag, String format, Object... args) {
		Logprint(Log.DEBUG, tag, format, args);
	}
	
	// print by INFO level
	public static void i(String tag, String format, Object... args) {
		Logprint(Log.INFO, tag, format, args);
	}
	
	// print by WARN level
	public static void w(String tag, String format, Object... args) {
		Logprint(Log.WARN, tag, format, args);
	}
	
	// print by ERROR level
	public static void e(String tag, String format, Object... args) {
		Logprint(Log.ERROR, tag, format, args);
	}
	
	/** EGLエラーを表示します. */
	public static void checkEglError(String tag, String prompt, EGL10 egl) {
		int error;
		// Drains every queued EGL error, one log line each. %x prints the code in hex, so 12291
		// appears as 0x3003.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Logger.e(tag, "%s: EGL error: 0x%x", prompt, error);
		}
	}
	
	private static void Logprint(int loglevel, String message, int index) {
		if (!ConfigUtil.isOutputLog()) return;
		
		Logprint(loglevel, getTag(3), message, index);
	}
	
	private static void Logprint(int loglevel, String tag, String message, int index) {
		if (!ConfigUtil.isOutputLog()) return;
		
		message = addFileLine(message, index);

		// A level other than the five Log constants writes nothing.
		switch (loglevel) {
		case Log.VERBOSE:
			Log.v(tag, message);
			break;
		case Log.DEBUG:
			Log.d(tag, message);
			break;
		case Log.INFO:
			Log.i(tag, message);
			break;
		case Log.WARN:
			Log.w(tag, message);
			break;
		case Log.ERROR:
			Log.e(tag, message);
			break;
		}
	}
	
	private static void Logprint(int loglevel, String tag, String format, Object... args) {
		if (!ConfigUtil.isOutputLog()) return;
		
		// A format that StringUtils.isEmpty reports as empty writes nothing, even when arguments
		// are given.
		if (StringUtils.isEmpty(format)) return;
		
		// Depth 3 is fixed here, so this overload must be called directly from a public method,
		// checkNull or exception, one frame below the real caller.
		String message = addFileLine(String.format(format, args), 3);

		switch(loglevel) {
		case Log.VERBOSE:
			Log.v(tag, message);
			break;
		case Log.DEBUG:
			Log.d(tag, message);
			break;
		case Log.INFO:
			Log.i(tag, message);
			break;
		case Log.WARN:
			Log.w(tag, message);
			break;
		case Log.ERROR:
			Log.e(tag, message);
			break;
		}
	}
	
	//　呼び出し元のクラス名
	private static String getTag(int index) {
		Throwable t = new Throwable();
		StackTraceElement[] e = t.getStackTrace();
		// Keeps the part after the last dot, so a.b.Foo gives Foo. A nested class keeps its $
		// suffix, as in Outer$Inner.
		String[] strs = e[index].getClassName().split("\\.");		
		return strs[strs.length-1];
	}
	
	//　file -- line
	private static String addFileLine(String message, int index) {
		Throwable t = new Throwable();
		StackTraceElement[] e = t.getStackTrace();
		return message + "(" + e[index].getFileName() + ":" + e[index].getLineNumber() + ")";
	}
}
