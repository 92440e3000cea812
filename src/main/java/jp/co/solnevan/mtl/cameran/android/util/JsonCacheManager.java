/*
 * Stores and reads one JSON string per cache type as a file named cache, inside a type-specific
 * subdirectory of the app cache directory, and can wipe that directory. Callers pass a FLAG_
 * constant that indexes DIR_NAME to choose the subdirectory, so the flag values and the array
 * order must stay in step. saveCacheJsonData creates the subdirectory before writing, and
 * loadCacheJsonData returns null while no file exists.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.cache.StringSerializer;

public class JsonCacheManager {

    private static final String CACHE_FILE_NAME = "cache";

    public static final int FLAG_CACHE_TIMELINE = 0;

    public static final int FLAG_CACHE_POPULAR = 1;

    public static final int FLAG_CACHE_TRENDSNEW = 3;

    public static final int FLAG_CACHE_MYACCOUNT = 4;

    public static final int FLAG_CACHE_MYTIMELINE = 5;

    public static final int FLAG_CACHE_FOLLOWNEWS = 6;

    public static final int FLAG_CACHE_ALLNEWS = 7;

    public static final int FLAG_FILTER_ALERT_INFO = 12;

    public static final int FLAG_CACHE_TIMELINE_OLD = 9;

    public static final int FLAG_CACHE_LIMITED_WALLPAPER = 10;

    public static final int FLAG_CACHE_OFFICIAL_V2 = 13;

    /**
     * Indexed by flag value, from 0 /timeline to 12 /filter_alert_info and 13
     * /official_ranking_v2. Indices 2, 8 and 11 have no FLAG_ constant here, and a value outside 0
     * to 13 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DIR_NAME = new String[] {
        "/timeline", "/popular", "/official", "/trendsnew", "/myaccount", "/mytimeline",
        "/follownews", "/allnews", "/off_image_info", "/timeline_old", "/limited_wallpaper",
        "/official_ranking", "/filter_alert_info",
        "/official_ranking_v2"
    };

    /**
     * Deletes everything under the app cache directory, not only these JSON caches. It also
     * removes the directory itself if every deletion succeeds.
     */
    public static void clear(Context context) {
        try {
            File cache = context.getCacheDir();
            if (cache != null && cache.isDirectory()) {
                // Any exception, such as a SecurityException, is only passed to Logger.a, so clear
                // never throws.
                deleteDir(cache);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * ディレクトリを中身ごと再帰的に削除する
     * @param dir File
     * @return boolean
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Entries are deleted depth-first. The first failure stops the walk and returns false,
            // leaving the remaining entries and this directory in place.
            for (int i = 0; i < children.length; i++) {
                // recursive delete
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A plain file skips the loop and is deleted directly.
        return dir.delete();
    }

    public static String loadCacheJsonData(Context context, int cacheType) {
        String ret = null;
        StringBuffer path = new StringBuffer();
        path.append(context.getCacheDir());
        // Example: cacheType 1 gives the path <cacheDir>/popular/cache.
        path.append(DIR_NAME[cacheType]);

        path.append("/");
        path.append(CACHE_FILE_NAME);
        File fCacheJsonData = new File(path.toString());
        if (fCacheJsonData.exists()) {
            StringSerializer loader = new StringSerializer();
            try {
                ret = loader.readString(fCacheJsonData);
            } catch (OutOfMemoryError oe) {
                Logger.logException(oe);
            }
        }

        return ret;
    }

    /**
     * The type directory is created first so that the file write has a parent. A failed mkdirs is
     * ignored, and any error then comes from saver.writeString.
     */
    public static void saveCacheJsonData(Context context, String json, int cacheType) {
        StringBuffer path = new StringBuffer();
        path.append(context.getCacheDir());
        path.append(DIR_NAME[cacheType]);
        File fDir = new File(path.toString());
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
        path.append("/");
        path.append(CACHE_FILE_NAME);
        File fCacheJsonData = new File(path.toString());
        StringSerializer saver = new StringSerializer();
        // Overwrites any earlier JSON stored for the same cacheType.
        saver.writeString(fCacheJsonData, json);
    }
}
