package calvizo.core.util;

import calvizo.core.http.IoUtils;
import calvizo.core.http.DebugLog;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import calvizo.core.cache.FileCache;

/**
 * Bitmap作成ユーティリティ
 * 
 */
@TargetApi(android.os.Build.VERSION_CODES.DONUT)
public class BitmapUtil {
    /**
     * インスタンス構築
     */
    protected BitmapUtil() {
        super();
    }

    /**
     *
     * @param res リソースマネージャ
     * @param id BitmapのID
     * @return Bitmap
     */
    public static Bitmap getBitmap(Resources res, int id) {
        Bitmap bm = null;
        // Every decode in this class holds the class lock, so only one decode runs at a time.
        // Catching Throwable, including OutOfMemoryError, makes any failure return null instead of
        // throwing.
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeResource(res, id);
            } catch (Throwable t) {
                // A null or unreadable input also ends up here, so callers must check for null.
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param res リソースマネージャ
     * @param id BitmapのID
     * @param outWidth 出力サイズ(幅）
     * @param outHeight 出力サイズ(高さ）
     * @return Bitmap
     */
    public static Bitmap getBitmap(Resources res, int id, int outWidth, int outHeight) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                Options opts = new Options();
                opts.outWidth = outWidth;
                opts.outHeight = outHeight;
                // The catch also covers resize, so a failed decode or a bad target size yields
                // null. The result is always exactly outWidth by outHeight.
                bm = resize(BitmapFactory.decodeResource(res, id, opts), outWidth, outHeight);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param res リソースマネージャ
     * @param id BitmapのID
     * @param opts Option
     * @return Bitmap
     */
    public static Bitmap getBitmap(Resources res, int id, Options opts) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeResource(res, id, opts);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param pathName ロード対象パス
     * @return Bitmap
     */
    public static Bitmap getBitmap(String pathName) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                // The decoder returns null for a missing or undecodable file, and this method
                // returns that null unchanged.
                bm = BitmapFactory.decodeFile(pathName);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param pathName ロード対象パス
     * @param outWidth 出力サイズ(幅）
     * @param outHeight 出力サイズ(高さ）
     * @return Bitmap
     */
    public static Bitmap getBitmap(String pathName, int outWidth, int outHeight) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                Options opts = new Options();
                opts.outWidth = outWidth;
                opts.outHeight = outHeight;
                // This reads the file once for its bounds and again to decode. For example, a 1000
                // px wide file with outWidth 300 gives a sample size of 1000 / 300 = 3. Only the
                // width is considered.
                opts.inSampleSize = getWidthScaleDownSampleSize(new File(pathName), outWidth);
                // Subsampling first keeps the decoded bitmap small, and resize then scales it to
                // the exact requested size.
                bm = resize(BitmapFactory.decodeFile(pathName, opts), outWidth, outHeight);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param pathName ロード対象パス
     * @param opts Option
     * @return Bitmap
     */
    public static Bitmap getBitmap(String pathName, Options opts) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeFile(pathName, opts);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param data byte配列データ
     * @return Bitmap
     */
    public static Bitmap getBitmap(byte[] data) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                // A null array throws on data.length, and the catch turns that into null.
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param data byte配列データ
     * @param outWidth 出力サイズ(幅）
     * @param outHeight 出力サイズ(高さ）
     * @return Bitmap
     */
    public static Bitmap getBitmap(byte[] data, int outWidth, int outHeight) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                Options opts = new Options();
                opts.outWidth = outWidth;
                opts.outHeight = outHeight;
                // The bytes are scanned twice, once for bounds and once for pixels. For example,
                // 2048 / 500 gives 4, while 800 / 500 gives 1 because of integer division.
                opts.inSampleSize = getWidthScaleDownSampleSize(data, outWidth);
                bm = resize(BitmapFactory.decodeByteArray(data, 0, data.length, opts), outWidth, outHeight);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param data byte配列データ
     * @param opts Option
     * @return Bitmap
     */
    public static Bitmap getBitmap(byte[] data, Options opts) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param is InputStream
     * @return Bitmap
     */
    public static Bitmap getBitmap(InputStream is) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeStream(is);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param is InputStream
     * @param outWidth 出力サイズ(幅）
     * @param outHeight 出力サイズ(高さ）
     * @return Bitmap
     */
    public static Bitmap getBitmap(InputStream is, int outWidth, int outHeight) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                Options opts = new Options();
                opts.outWidth = outWidth;
                opts.outHeight = outHeight;
                // Unlike the file and byte variants, no sample size is computed, so the stream is
                // decoded at full size before resizing.
                bm = resize(BitmapFactory.decodeStream(is, null, opts), outWidth, outHeight);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     *
     * @param is InputStream
     * @param opts Option
     * @return Bitmap
     */
    public static Bitmap getBitmap(InputStream is, Options opts) {
        Bitmap bm = null;
        synchronized (BitmapUtil.class) {
            try {
                bm = BitmapFactory.decodeStream(is, null, opts);
            } catch (Throwable t) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     * リサイズ
     *
     * @param originalImage 元になる画像
     * @param outWidth 出力サイズ(幅）
     * @param outHeight 出力サイズ(高さ）
     * @return Bitmap
     */
    public static Bitmap resize(Bitmap originalImage, int outWidth, int outHeight) {
        // The output is stretched to exactly outWidth by outHeight, so the aspect ratio is not
        // kept. Filtering is on. A size of zero or less makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(originalImage, outWidth, outHeight, true);
    }

    /**
     * 変換
     *
     * @param originalImage 元になる画像
     * @param x 画像の左上のX座標
     * @param y 画像の左上のY座標
     * @param width 出力サイズ(幅）
     * @param height 出力サイズ(高さ）
     * @param scaleX 幅のスケール係数
     * @param scaleY 高さのスケール系数
     * @param degrees 回転角度
     * @return Bitmap
     */
    public static Bitmap transform(Bitmap originalImage, int x, int y, int width, int height,
            float scaleX, float scaleY, float degrees) {
        Matrix matrix = new Matrix();
        // Both calls post-concatenate, so the rotation is applied first and the scale second,
        // along the output axes. For example, rotating 90 degrees with scaleX 2 doubles what was
        // the original height.
        matrix.postRotate(degrees);
        matrix.postScale(scaleX, scaleY);

        // The source rectangle must lie inside originalImage, or createBitmap throws. The result
        // is the bounding box of the transformed rectangle.
        return Bitmap.createBitmap(originalImage, x, y, width, height, matrix, true);
    }

    /**
     * 回転
     *
     * @param originalImage 元になる画像
     * @param degrees 回転角度
     * @return Bitmap
     */
    public static Bitmap rotate(Bitmap originalImage, float degrees) {
        // The whole bitmap is rotated with unit scale. For example, 100x50 turned 90 degrees gives
        // 50x100.
        return transform(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), 1.0f, 1.0f, degrees);
    }

    /**
     * Bitmapのサイズを取得します
     *
     * @param bitmap ビットマップ
     * @return サイズ
     */
    @SuppressLint("NewApi")
    public static int getByteCount(Bitmap bitmap) {
        // Before API 12 the same value is computed by hand. For example, 100x50 ARGB_8888 has 400
        // row bytes, and 400 * 50 = 20000.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount()
                : (bitmap.getRowBytes() * bitmap.getHeight());
    }

    /**
     * 画像のOption情報を取得
     *
     * @param file File
     * @return Option
     */
    public static Options getSize(File file) {
        Options opts = new Options();
        // Only the dimensions are read and no pixels are allocated. The decode call's return value
        // is ignored, and callers read outWidth and outHeight from opts.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        return opts;
    }

    /**
     * 画像のOption情報を取得
     *
     * @param file byte配列データ
     * @return Option
     */
    public static Options getSize(byte[] file) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // A null array throws here, because file.length is read before decoding.
        BitmapFactory.decodeByteArray(file, 0, file.length, opts);
        return opts;
    }

    /**
     * ファイルから縮小サンプルサイズを算出
     *
     * @param file ファイル
     * @param width リサイズ後の幅
     * @return 縮小サンプルサイズ
     */
    public static int getWidthScaleDownSampleSize(File file, int width) {
        Options opts = getSize(file);
        // The width must be positive and smaller than the source width. Otherwise the result is 1,
        // meaning no subsampling.
        return width > 0 && width < opts.outWidth ? opts.outWidth / width : 1;
    }

    /**
     * byte配列データから縮小サンプルサイズを算出
     *
     * @param bytes byte配列データ
     * @param width リサイズ後の幅
     * @return 縮小サンプルサイズ
     */
    public static int getWidthScaleDownSampleSize(byte[] bytes, int width) {
        Options opts = getSize(bytes);
        // This follows the same rule as the File variant. For example, 1200 / 400 = 3, and a width
        // of 0 gives 1.
        return width > 0 && width < opts.outWidth ? opts.outWidth / width : 1;
    }

    /**
     * BitmapCacheEntryからファイルへ書込
     *
     * @param bitmapCacheEntry BitmapCacheEntry
     * @param outFile 変換後を出力するファイル
     * @return 書込の成否
     */
    public static boolean write(FileCache.BitmapCacheEntry bitmapCacheEntry, File outFile) {
        boolean ret = false;
        BufferedOutputStream bos = null;
        try {
            // The 8 KB buffer collects compress output before it reaches the file.
            bos = new BufferedOutputStream(new FileOutputStream(outFile), 8 * 1024);
            bitmapCacheEntry.mBitmap.compress(bitmapCacheEntry.mCompressFormat, bitmapCacheEntry.mQuality, bos);
            // Flushing inside the try means a write error is caught here and leaves ret false.
            // Only a completed flush reports success.
            bos.flush();

            ret = true;
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                Log.w("r2core", "Failed to write to " + outFile.getAbsolutePath(), e);
            }
        } finally {
            // The stream is closed on every path, including failures.
            IoUtils.closeQuietly(bos);
        }

        return ret;
    }
}
