package jp.co.solnevan.mtl.cameran.android.util;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * Display options of the image loader and access to its disk cache.
 */
public final class ImageDisplayHelper {

    /** Corner radius (px) of rounded images such as account icons. */
    private static final int ROUND_RADIUS = 1000;

    private ImageDisplayHelper() {
    }

    /** Memory-cached options; cacheOnDisk also keeps the files on disk. */
    public static DisplayImageOptions createOptions(boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .resetViewBeforeLoading(true)
                .build();
    }

    /** Options of the app's lists: cached in memory and on disk. */
    public static DisplayImageOptions createDefaultOptions() {
        return createOptions(true);
    }

    /** Options of round images (account icons). */
    public static DisplayImageOptions createRoundedOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(ROUND_RADIUS))
                .build();
    }

    /** The disk-cached file of an image URL, or null when it isn't cached. */
    public static File getCachedFile(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (url == null || !loader.isInited()) {
            return null;
        }
        DiskCache cache = loader.getDiskCache();
        File file = cache == null ? null : cache.get(url);
        return file != null && file.exists() ? file : null;
    }
}
