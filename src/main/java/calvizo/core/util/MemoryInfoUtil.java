/*
 * Reports Java heap figures from Runtime and system RAM figures from ActivityManager.MemoryInfo.
 * Each system query refreshes one shared MemoryInfo object, so init must run first to set the
 * ActivityManager and that object; the heap methods need no init. Derived values combine separate
 * calls, so their parts are read at slightly different moments.
 */
package calvizo.core.util;

import calvizo.core.http.DebugLog;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * アプリ、システムのメモリの状態を調べるクラスです。
 * <p>
 * <code>init(Context)</code> にて初期化します。
 */
public class MemoryInfoUtil {

    /** メモリ情報の取得に使う ActivityManager です。 */
    private static ActivityManager activityManager;

    /** ActivityManager からの情報です。 */
    private static ActivityManager.MemoryInfo sMemoryInfo;

    private MemoryInfoUtil() {}

    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        sMemoryInfo = new ActivityManager.MemoryInfo();
    }

    /**
     * {@link #sMemoryInfo} を更新します。
     */
    private static void refreshMemoryInfo() {
        // The warning is written only when debug logging is on.
        if (DebugLog.isDebug() && activityManager == null) {
            Log.w("r2core", "Not initialized.");
        }
        activityManager.getMemoryInfo(sMemoryInfo);
    }

    /**
     * 現在利用可能なシステムメモリ量をバイト単位で返します。
     */
    public static long getSystemFree() {
        refreshMemoryInfo();
        return sMemoryInfo.availMem;
    }

    /**
     * Java ヒープの最大サイズを返します。
     */
    public static long getAppMax() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Java ヒープが予約した合計サイズを返します。
     */
    public static long getAppTotal() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Java ヒープに現在ある未使用のメモリ量を返します。
     * <p>
     * 使われているメモリ量は「{@link #getAppTotal()} - {@link #getAppFree()}」で求められます。
     */
    public static long getAppFree() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Java ヒープに使われているメモリ量を返します。
     */
    public static long getAppUsed() {
        // With a total of 64 MB and 16 MB free this gives 48 MB used; with a max of 128 MB,
        // getAppFreeToOutOfMemory then returns 80 MB.
        return getAppTotal() - getAppFree();
    }

    /**
     * OutOfMemory が発生するまでの、JavaVM が使用できるメモリ量を返します。
     */
    public static long getAppFreeToOutOfMemory() {
        return getAppMax() - getAppUsed();
    }

    /**
     * JavaVM が獲得できる最大メモリ量 ({@link #getAppMax()}) と、現在確保されているメモリ量 ({@link #getAppTotal()}) の差分を返します。
     * <p>
     * これ以上のメモリ量が必要になると JavaVM が VmSize を拡張してくれます。
     */
    public static long getAppRemainsToMax() {
        return getAppMax() - getAppTotal();
    }

    /**
     * 使用中のメモリ量が最大メモリ量の半分を超えているかどうかを返します。
     */
    public static boolean isCloseToAppOutOfMemory() {
        if (DebugLog.isDebug()) {
            Log.w("r2core", "getAppTotal() / getAppMax() : " + (float) getAppTotal()
                    / getAppMax());
            Log.w("r2core", "getAppUsed() / getAppMax() : " + (float) getAppUsed()
                    / getAppMax());
        }
        // Float division avoids integer truncation. Using 48 MB of a 128 MB max gives 0.375, which
        // returns false; only a ratio strictly above 0.5 returns true.
        return (float) getAppUsed() / getAppMax() > 0.5f;
    }

    /**
     * システムの RAM が少ない状態かどうかを返します。
     */
    public static boolean isSystemLowMemory() {
        refreshMemoryInfo();
        return sMemoryInfo.lowMemory;
    }

    /**
     * このメモリレベルより少ないと、アプリの kill が発生します。
     */
    public static long getSystemThreshold() {
        refreshMemoryInfo();
        return sMemoryInfo.threshold;
    }

    /**
     * アプリが kill されるまでの余裕領域 (バイト数)。
     */
    public static long getRemainsToSystemThreshold() {
        // This goes negative once available memory drops below the threshold. Each of the two
        // calls refreshes MemoryInfo separately.
        return getSystemFree() - getSystemThreshold();
    }

}
