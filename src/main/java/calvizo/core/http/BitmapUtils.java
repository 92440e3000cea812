/*
 * Bitmap helpers for measuring an encoded image without decoding pixels, choosing a sample size
 * for a target width, decoding from resources, files or byte arrays, writing a CachedImage to a
 * file, and reporting a bitmap's byte size. The three decode methods share one class-wide lock, so
 * only one of them decodes at a time. They turn any throwable, out-of-memory included, into a null
 * result.
 */
package calvizo.core.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import calvizo.core.cache.CachedImage;

/**
 * Utilities for bitmap.
 */
@TargetApi(4)
public class BitmapUtils {

    protected BitmapUtils() {
    }

    /**
     * Divides the real width by maxWidth, rounding down; e.g. width 1000 and maxWidth 480 give 2,
     * while maxWidth 0 or an image 480 wide or narrower gives 1.
     */
    public static int calculateSampleSize(byte[] bytes, int maxWidth) {
        BitmapFactory.Options options = decodeBounds(bytes);
        if (maxWidth > 0 && maxWidth < options.outWidth) {
            return options.outWidth / maxWidth;
        } else {
            return 1;
        }
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        synchronized (BitmapUtils.class) {
            try {
                return BitmapFactory.decodeResource(resources, id);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static Bitmap decodeFile(String path) {
        synchronized (BitmapUtils.class) {
            try {
                return BitmapFactory.decodeFile(path);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static Bitmap decodeByteArray(byte[] bytes, BitmapFactory.Options options) {
        synchronized (BitmapUtils.class) {
            try {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static BitmapFactory.Options decodeBounds(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }

    /**
     * Write bitmap to file
     */
    public static boolean writeBitmap(CachedImage image, File file) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            image.bitmap.compress(image.format, image.quality, out);
            out.flush();
            return true;
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                Log.w("r2core", "Failed to write to " + file.getAbsolutePath(), e);
            }
        } finally {
            // Runs on both success and IOException, so the stream is closed before true or false
            // is returned.
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists only from API 12; earlier releases multiply row bytes by height,
        // e.g. 400 bytes times 100 rows gives 40000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
