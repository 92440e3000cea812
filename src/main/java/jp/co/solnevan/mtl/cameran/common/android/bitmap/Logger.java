/*
 * Writes Android log lines only while DebugMode's logging flag is on, adding "(File.java:line)" of
 * the calling code to each message. The public methods are aliases that pick a level and reach one
 * of two cores: debugWrapper for plain messages and debugFormatWrapper for String.format patterns.
 * Untagged methods use the caller's simple class name as the tag. Caller frames are found at fixed
 * stack depths, so the number of Logger frames between the caller and the stack walk must not
 * change.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.util.Log;

import calvizo.core.http.StringUtils;

/**
 * ログ出力に関連する機能を提供するヘルパークラス.
 */
public class Logger {

    /**
     * Index 0 is this method and 1 its caller inside Logger. The class name is cut after the last
     * dot, so "a.b.Foo" gives "Foo", and a nested class keeps its "$" part, as in "Foo$Bar".
     */
    private static String callerClassName(int spackage) {
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        String name = stacks[spackage].getClassName();
        String[] s = name.split("\\.");
        return s[s.length - 1];
    }

    private static String calleLineNumber(String format, int spackage) {
        // Depth counts from this method: from debug(tag, msg), frame 1 is debugWrapper, 2 is
        // debug, and 3 is the code that called debug.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        final String file = stacks[spackage].getFileName();
        // getLineNumber returns a negative number when the line is unknown, and that number is
        // printed as is.
        final String line = String.valueOf(stacks[spackage].getLineNumber());
        return format + "(" + file + ":" + line + ")";
    }

    private static void debugWrapper(int level, String message, int depth) {
        // Checking the flag first skips the stack walk while logging is off.
        if (!DebugMode.getLoggingEnabled()) {
            return;
        }

        // 呼び出し元のクラス名をタグにする
        debugWrapper(level, callerClassName(3), message, depth);
    }

    private static void debugWrapper(int level, String tag, String message, int depth) {
        if (!DebugMode.getLoggingEnabled()) {
            return;
        }

        // Tagged callers pass depth 3; untagged ones pass 4 because the three-argument
        // debugWrapper adds one frame.
        String str = calleLineNumber(message, depth);
        switch (level) {
        case Log.VERBOSE:
            Log.v(tag, str);
            break;
        case Log.INFO:
            Log.i(tag, str);
            break;
        case Log.WARN:
            Log.w(tag, str);
            break;
        case Log.ERROR:
            Log.e(tag, str);
            break;
        case Log.DEBUG:
            Log.d(tag, str);
            break;
        // Any other level, Log.ASSERT included, writes nothing.
        default:
            break;
        }
    }

    private static void debugFormatWrapper(int level, String tag,
            String format, Object... args) {
        // An empty format writes nothing. The args are applied before the location is added, so
        // "%d items" with 3 becomes "3 items(Foo.java:42)".
        if (!DebugMode.getLoggingEnabled() || StringUtils.isEmpty(format)) {
            return;
        }

        // The depth is always 3: this method, one public wrapper, then its caller. A public method
        // that passed through another public one would shift the frame.
        String str = calleLineNumber(String.format(format, args), 3);
        switch (level) {
        case Log.VERBOSE:
            Log.v(tag, str);
            break;
        case Log.INFO:
            Log.i(tag, str);
            break;
        case Log.WARN:
            Log.w(tag, str);
            break;
        case Log.ERROR:
            Log.e(tag, str);
            break;
        case Log.DEBUG:
            Log.d(tag, str);
            break;
        default:
            break;
        }
    }

    public static void verbose(String message) {
        debugWrapper(Log.VERBOSE, message, 4);
    }

    public static void verbose(String tag, String message) {
        debugWrapper(Log.VERBOSE, tag, message, 3);
    }

    public static void verbose(String tag, String format, Object... args) {
        debugFormatWrapper(Log.VERBOSE, tag, format, args);
    }

    public static void logException(Throwable e) {
        if (!DebugMode.getLoggingEnabled()) {
            return;
        }

        if (e == null) {
            return;
        }

        // callerClassName(2) names the code that called logException directly; when the call comes
        // through an alias such as e(Throwable), that frame is the alias, so the tag is "Logger".
        debugFormatWrapper(Log.WARN, callerClassName(2), "%s", e.getMessage());
        StackTraceElement[] list = getStackTraceOrEmpty(e);
        // Each stack frame becomes its own WARN line prefixed "at ", written with Log.w directly
        // under the same tag as the message.
        for (StackTraceElement item : list) {
            Log.w(callerClassName(2), "at " + item.toString());
        }
    }

    public static void debug(String message) {
        debugWrapper(Log.DEBUG, message, 4);
    }

    public static void debug(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void debug(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static StackTraceElement[] getStackTraceOrEmpty(Throwable exception) {
        try {
            StackTraceElement[] stackTrace =  exception.getStackTrace();
            // A null trace becomes an empty array so callers can loop without a check.
            return stackTrace == null ? new StackTraceElement[0] : stackTrace;
        } catch (NullPointerException e) {
            // A null exception lands here; the notice goes through info, which also obeys the
            // logging flag.
            Logger.info("getStackTrace() called but no trace available");
            return new StackTraceElement[0];
        }
    }

    public static void info(String message) {
        // This message-only variant logs at WARN, not INFO.
        debugWrapper(Log.WARN, message, 4);
    }

    public static void info(String tag, String message) {
        debugWrapper(Log.INFO, tag, message, 3);
    }

    public static void info(String tag, String format, Object... args) {
        debugFormatWrapper(Log.INFO, tag, format, args);
    }

    public static void warn(String message) {
        // This message-only variant logs at ERROR.
        debugWrapper(Log.ERROR, message, 4);
    }

    public static void warn(String tag, String message) {
        debugWrapper(Log.WARN, tag, message, 3);
    }

    public static void warn(String tag, String format, Object... args) {
        debugFormatWrapper(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String message) {
        debugWrapper(Log.ERROR, tag, message, 3);
    }

    public static void error(String tag, String format, Object... args) {
        debugFormatWrapper(Log.ERROR, tag, format, args);
    }

    public static void error(String message) {
        debugWrapper(Log.ERROR, message, 4);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void reportError(String format, Object... args) {
        // The tag is the caller's class name, read at depth 2 from this method.
        debugFormatWrapper(Log.ERROR, callerClassName(2), format, args);
    }

    public static void v(String tag, String message) {
        debugWrapper(Log.VERBOSE, tag, message, 3);
    }

    public static void v(String tag, String format, Object... args) {
        debugFormatWrapper(Log.VERBOSE, tag, format, args);
    }

    public static void trace(String message) {
        debugWrapper(Log.VERBOSE, message, 4);
    }

    public static void logTrace(String message) {
        debugWrapper(Log.VERBOSE, message, 4);
    }

    public static void a(String message) {
        debugWrapper(Log.VERBOSE, message, 4);
    }

    public static void a(Throwable e) {
        logException(e);
    }

    public static void b(String message) {
        debugWrapper(Log.DEBUG, message, 4);
    }

    public static void b(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void b(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void d(String message) {
        debugWrapper(Log.DEBUG, message, 4);
    }

    public static void d(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void d(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void log(String message) {
        debugWrapper(Log.DEBUG, message, 4);
    }

    public static void log(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void log(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void logMessage(String message) {
        debugWrapper(Log.DEBUG, message, 4);
    }

    public static void logMessage(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void logDebug(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void logDebug(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void logTagged(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void logTagged(String tag, String format, Object... args) {
        debugFormatWrapper(Log.DEBUG, tag, format, args);
    }

    public static void logWithTag(String tag, String message) {
        debugWrapper(Log.DEBUG, tag, message, 3);
    }

    public static void i(String tag, String message) {
        debugWrapper(Log.INFO, tag, message, 3);
    }

    public static void i(String tag, String format, Object... args) {
        debugFormatWrapper(Log.INFO, tag, format, args);
    }

    public static void logInfo(String message) {
        debugWrapper(Log.INFO, message, 4);
    }

    public static void logInfo(String tag, String message) {
        debugWrapper(Log.INFO, tag, message, 3);
    }

    public static void logInfo(String tag, String format, Object... args) {
        debugFormatWrapper(Log.INFO, tag, format, args);
    }

    public static void logFormatNotice(String tag, String format, Object... args) {
        debugFormatWrapper(Log.INFO, tag, format, args);
    }

    public static void warning(String message) {
        debugWrapper(Log.WARN, message, 4);
    }

    public static void warning(String tag, String message) {
        debugWrapper(Log.WARN, tag, message, 3);
    }

    public static void warning(String tag, String format, Object... args) {
        debugFormatWrapper(Log.WARN, tag, format, args);
    }

    public static void logWarning(String tag, String format, Object... args) {
        debugFormatWrapper(Log.WARN, tag, format, args);
    }

    public static void e(Throwable e) {
        logException(e);
    }

    public static void e(String tag, String message) {
        debugWrapper(Log.ERROR, tag, message, 3);
    }

    public static void e(String tag, String format, Object... args) {
        debugFormatWrapper(Log.ERROR, tag, format, args);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logError(String tag, String format, Object... args) {
        debugFormatWrapper(Log.ERROR, tag, format, args);
    }

    public static void exception(Throwable e) {
        logException(e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void printStackTrace(Throwable e) {
        logException(e);
    }
}
