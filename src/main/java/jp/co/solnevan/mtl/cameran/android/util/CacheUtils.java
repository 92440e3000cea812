/*
 * Stores string responses as files under the app cache directory, one subdirectory per type, reads
 * them back, and can wipe the whole directory. The int type indexes the path table, so writeCache
 * and readCache must get the same index to reach the same file, "<cacheDir><path>/cache".
 * StringSerializer does the reading and writing, and clearing walks the tree depth-first.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.cache.StringSerializer;

public class CacheUtils {

    // キャッシュファイルのパス
    private static final String[] CACHE_PATHS = {
            "/timeline",
            "/popular",
            "/official",
            "/trendsnew",
            "/myaccount",
            "/mytimeline",
            "/follownews",
            "/allnews",
            "/off_image_info",
            "/timeline_old",
            "/limited_wallpaper",
            "/official_ranking",
            "/filter_alert_info",
            "/official_ranking_v2"
    };
    
    /**
     * stashに記録されたタイプのキャッシュを返す
     * 
     * @param context
     * @param type
     * @return
     */
    public static String readCache(Context context, int type) {
        String response = null;
        
        // Get the cache file
        File cacheFile = new File(context.getCacheDir() + CACHE_PATHS[type] + "/cache");
        // A missing file gives null, and so does an OutOfMemoryError while reading. A type outside
        // 0..13 throws ArrayIndexOutOfBoundsException earlier, when the path is built. For
        // example, type 1 reads "<cacheDir>/popular/cache".
        if (cacheFile.exists()) {
            StringSerializer stringSerializer = new StringSerializer();
            try {
                response = stringSerializer.readString(cacheFile);
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
            }
        }
        return response;
    }

    /**
     * stashを空にする
     * 
     * @param context
     */
    public static void clearCache(Context context) {
        try {
            // Try removing the cached data.
            File cacheParent = context.getCacheDir();
            // The whole cache directory is removed, including the directory itself and any files
            // not named in the path table. Any exception is logged and swallowed.
            if (cacheParent != null && cacheParent.isDirectory()) {
                deleteRecursively(cacheParent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 受け取ったレスポンスをstashとして書き出す
     * 
     * @param context
     * @param response
     * @param type
     */
    public static void writeCache(Context context, String response, int type) {
        StringBuffer path = new StringBuffer();
        path.append(context.getCacheDir()).append(CACHE_PATHS[type]);
        File cacheDir = new File(path.toString());
        // The type subdirectory has to exist before the file is written, and mkdirs also creates
        // any missing parents.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Store the response to the cache for next time.
        path.append("/").append("cache");
        File cacheFile = new File(path.toString());
        StringSerializer stringSerializer = new StringSerializer();
        stringSerializer.writeString(cacheFile, response);
    }
    
    /**
     * ディレクトリを中身ごと再帰的に削除する
     * 
     * @param dir
     * @return
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Children are deleted first, so each directory is empty when its own delete runs.
                // The first failure stops the walk and returns false, leaving the rest in place. A
                // plain file goes straight to delete.
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it.
        return dir.delete();
    }
}
