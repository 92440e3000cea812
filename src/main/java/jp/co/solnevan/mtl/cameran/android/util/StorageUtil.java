package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * Paths of the app's folders on external storage (photos, filters, wallpapers, alert images)
 * and small file helpers.
 */
public final class StorageUtil {

    /** Free bytes that a save or a download needs at least. */
    public static final long MINIMUM_FREE_SPACE = 10L * 1024 * 1024;

    private StorageUtil() {
    }

    /** Root of the app's storage: the external storage folder named after the app. */
    public static String getRootDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + CameranBaseApplication.appName;
    }

    /** A file's path in the app's root folder. */
    public static String externalPath(String fileName) {
        return getRootDirectoryPath() + "/" + fileName;
    }

    /** The app's own folder of that name (wallpaper_image: the wallpaper images), made if missing. */
    public static File appDirInit(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The image in that file of the app's folder. */
    public static Bitmap getAppDirImage(String path) throws WrappedException, CoreException {
        return IoUtil.loadBitmapPath(path);
    }

    /** Folder of the downloaded filters. */
    public static String getFilterDirectoryPath() {
        return getRootDirectoryPath() + "/filters";
    }

    public static String getFiltersDir() {
        return getFilterDirectoryPath();
    }

    /** Where a filter's zip file is downloaded to. */
    public static String getFilterFilePath(String fileName) {
        return getFiltersDir() + "/" + fileName;
    }

    public static String getWallpapersDir() {
        return getRootDirectoryPath() + "/wallpapers";
    }

    public static String getAlertDir() {
        return getRootDirectoryPath() + "/.alert";
    }

    public static String getAlertFilePath(String fileName) {
        return getAlertDir() + "/" + fileName;
    }

    /** A new photo's path in the root folder, named by the current time. */
    public static String buildTimestampPath() {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return getRootDirectoryPath() + "/" + name + ".jpg";
    }

    /** Folder of temporary photos (crop outputs, shots that are not kept), inside the root folder. */
    public static String getCacheDirectoryPath() {
        return getRootDirectoryPath() + "/.cache";
    }

    /**
     * A new photo's path named by the current time: in the temporary folder when cache is true,
     * else in the root folder; with ".png" when png is true, else ".jpg".
     */
    public static String buildTimestampFileName(boolean cache, boolean png) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return (cache ? getCacheDirectoryPath() : getRootDirectoryPath()) + "/" + name + (png ? ".png" : ".jpg");
    }

    /** Deletes the .jpg files of the temporary folder. */
    public static void deleteJpgCacheFiles(Context context) {
        File[] files = new File(getCacheDirectoryPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".jpg")) {
                    file.delete();
                }
            }
        }
    }

    /** Free bytes on external storage; 0 when it can't be read. */
    public static long getFreeSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean hasMinimumSpace() {
        return getFreeSpace() >= MINIMUM_FREE_SPACE;
    }

    /** Whether a file of the given size still leaves the minimum free space. */
    public static boolean hasSpaceFor(long size) {
        return getFreeSpace() - size >= MINIMUM_FREE_SPACE;
    }

    /** Text of an asset file (UTF-8), or null when it can't be read. */
    public static String readAssetText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Text of a file (UTF-8), or null when it doesn't exist or can't be read. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes text (UTF-8) to a file, making its folder; false when it can't be written. */
    public static boolean writeText(String path, String text) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with its contents; true when nothing is left. */
    public static boolean deleteDirectory(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
