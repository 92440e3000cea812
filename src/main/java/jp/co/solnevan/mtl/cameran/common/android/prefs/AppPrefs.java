/*
 * Keeps the app's shared settings as numbered string slots in one PrefStringArray, stored under
 * the storage directory with a name suffix built from the package name. The static int fields give
 * each slot its index, from 0 to 20, and keyCount tells the parent how many slots to hold.
 * loadFromPrefs hands out one lazily made instance, and the store classes read and write through
 * it.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.content.Context;
import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.preference.PrefStringArray;

public class AppPrefs extends PrefStringArray {

    // please set key=value
    public static int userIdKey = 0;
    /**
     * Indices must stay unique and below keyCount, since the stores address slots only by these
     * numbers, and two names on one index would share a value.
     */
    public static int tokenKey = 1;
    public static int secretKey = 2;
    public static int nameKey = 3;
    public static int emailKey = 4;
    public static int phoneKey = 5;
    public static int cookieKey = 6;
    public static int sessionKey = 7;
    public static int expiresAtKey = 8;
    public static int refreshKey = 9;
    public static int sessionIdKey = 10;
    public static int profileNameKey = 11;
    public static int profileImageKey = 12;
    public static int profileBioKey = 13;
    public static int profileUrlKey = 14;
    public static int lastSyncKey = 15;
    public static int reservedKey16 = 16;
    public static int reservedKey17 = 17;
    public static int pendingKey = 18;
    public static int reservedKey19 = 19;
    public static int reservedKey20 = 20;

    // setting key count.
    public static int keyCount = 21; // max=20

    private static AppPrefs instance;

    public AppPrefs() {
        this(null);
    }

    public AppPrefs(Context context) {
        super(context,
                StorageConfig.getDirectoryName(),
                packagePrefix(context),
                keyCount);
    }

    /**
     * The context counts only on the first call; later calls get the same instance whatever
     * context they pass.
     */
    public static synchronized AppPrefs loadFromPrefs(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    /**
     * Builds the file name suffix from the application's package name.
     */
    private static String packagePrefix(Context context) {
        // A null context is logged and rejected with an unchecked exception, so construction
        // fails. Example: package "com.example.app" gives ".com.example.app".
        if (context == null) {
            Logger.error("context is null!!!");
            throw new RuntimeException();
        }
        return "." + context.getPackageName();
    }

    public void clearAll() {
        load(context, key);
    }

    public void clearProfile() {
        try {
            SparseArray<String> array = new SparseArray<String>();
            array.put(profileNameKey, null);
            array.put(profileImageKey, null);
            array.put(profileBioKey, null);
            array.put(profileUrlKey, null);
            setValues(array);
        } catch (Exception ex) {
            // Failures are only logged, so the caller cannot tell whether the four profile slots
            // were cleared.
            Logger.logException(ex);
        }
    }

}
