package jp.co.solnevan.mtl.cameran.android.util.iab;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Stand-in for the in-app billing helper's log: hands on to the app's Logger.
 */
public final class AppLog {

    private static final String TAG = "Billing";

    private AppLog() {
    }

    public static void debug(String message) {
        Logger.debug(TAG, message);
    }

    public static void info(String message) {
        Logger.info(TAG, message);
    }

    public static void warn(String message) {
        Logger.warn(TAG, message);
    }

    public static void error(Throwable e) {
        Logger.logException(e);
    }
}
