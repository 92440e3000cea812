package calvizo.core.http;

import android.annotation.TargetApi;

/**
 * A static holder for global debug flag.
 */
@TargetApi(4)
public class DebugLog {

    /**
     * Global switch that decides whether the library logs warnings. Off by default.
     */
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        DebugLog.debug = debug;
    }

    public static boolean isDebug() {
        return DebugLog.debug;
    }
}
