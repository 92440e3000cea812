/*
 * Holds process-wide switches for logging, analytics opt-out and debug mode as static flags that
 * start false; Logger reads the logging flag and GoogleAnalyticsTracker the opt-out flag.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

/**
 * 解析送信とログ出力の設定を保持する.
 */
public class DebugMode {
    /**
     * When true, both tracking methods return before sending anything.
     */
    private static boolean sAnalyticsOptOut = false;
    private static boolean sLoggingEnabled = false;
    private static boolean sDebug = false;

    public static void setAnalyticsOptOut(boolean analyticsOptOut) {
        sAnalyticsOptOut = analyticsOptOut;
    }

    public static boolean getAnalyticsOptOut() {
        return sAnalyticsOptOut;
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static boolean getLoggingEnabled() {
        return sLoggingEnabled;
    }

    /** Debug build switch: development servers and analytics dry runs. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** ログ出力が有効か */
    public static boolean isEnabled() {
        // Returns the same flag as getLoggingEnabled.
        return sLoggingEnabled;
    }
}
