/*
 * Static wrappers around Bitmap and BitmapFactory that turn an OutOfMemoryError into a checked
 * WrappedException, so every caller must handle running out of memory. Besides plain creation and
 * decoding, createFromPixels turns pixels read from OpenGL into a bitmap with red and blue
 * swapped, and decodeScaledFile decodes a file subsampled and then scaled to fit a box. On
 * success, a bitmap allocated in between is recycled before returning, while the sources given to
 * crop and scale are left to the caller.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * Bitmap関連Util
 *
 * calvizo の BitmapUtils を引き継ぎ、メモリ不足(OutOfMemoryError)を {@link WrappedException} にして返す
 * 生成・デコード・切り出しを加えたもの。
 */
public class BitmapUtils extends calvizo.core.http.BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 切り出した範囲に変換行列をかけたBitmapを返す
     * @throws WrappedException メモリ不足
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, Matrix m,
            boolean filter) throws WrappedException {
        try {
            // Bitmap.createBitmap may hand back the source itself, for example for the whole area
            // with an identity matrix, so compare before recycling the source.
            return Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * 指定サイズのBitmapを作成して返す
     * @throws WrappedException メモリ不足
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) throws WrappedException {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * OpenGLから読み出したピクセル(RGBA、下から上)をBitmapにする
     *
     * 赤と青のチャンネルを入れ替える。
     * @param upsideDown trueなら上下を反転して返す(falseなら読み出した順のまま)
     * @throws WrappedException メモリ不足
     */
    public static Bitmap createFromPixels(int[] pixels, int width, int height, Bitmap.Config config,
            boolean upsideDown) throws WrappedException {
        try {
            Paint paint = new Paint();
            // 赤と青のチャンネルを入れ替える
            ColorMatrix matrix = new ColorMatrix(new float[] {
                    0, 0, 1, 0, 0,
                    0, 1, 0, 0, 0,
                    1, 0, 0, 0, 0,
                    0, 0, 0, 1, 0 });
            // Each row of the colour matrix gives one output channel: output red takes input blue,
            // output blue takes input red, and green and alpha pass through.
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));

            Bitmap result = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(result);
            Matrix convertMatrix = new Matrix();
            // Together with the translation, a point's y becomes height - y: with height 100, row
            // 0 lands at the bottom edge and row 99 at the top, undoing OpenGL's bottom-to-top row
            // order.
            convertMatrix.postScale(+1, -1);
            convertMatrix.postTranslate(0, height);
            canvas.concat(convertMatrix);
            // The stride equals width, so pixels must hold at least width*height values; hasAlpha
            // false draws them as opaque.
            canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false, paint);
            // The canvas result is already flipped once, so false flips it back to the rows in the
            // order they were read.
            if (!upsideDown) {
                Matrix back = new Matrix();
                back.setScale(+1, -1);
                Bitmap converted = Bitmap.createBitmap(result, 0, 0, width, height, back, false);
                result.recycle();
                result = converted;
            }
            return result;
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * {@link BitmapFactory#decodeFile(String, BitmapFactory.Options)}
     * @throws WrappedException メモリ不足
     */
    public static Bitmap decodeFileWithOptions(String pathName, BitmapFactory.Options opt) throws WrappedException {
        try {
            return BitmapFactory.decodeFile(pathName, opt);
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * {@link BitmapFactory#decodeStream(InputStream)}
     * @throws WrappedException メモリ不足
     */
    public static Bitmap decodeStream(InputStream is) throws WrappedException {
        return decodeStreamWithOptions(is, null, null);
    }

    /**
     * {@link BitmapFactory#decodeStream(InputStream, Rect, BitmapFactory.Options)}
     * @throws WrappedException メモリ不足
     */
    public static Bitmap decodeStreamWithOptions(InputStream is, Rect outPadding, BitmapFactory.Options opt)
            throws WrappedException {
        try {
            return BitmapFactory.decodeStream(is, outPadding, opt);
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * ファイルを指定の大きさに収まるように縮小して読み込む
     *
     * 縦横それぞれの比のうち大きい方で間引いて読み、指定の枠に収まる倍率で拡大縮小する。
     * @return 読み込んだ画像(読めなければnull)
     * @throws WrappedException メモリ不足
     */
    public static Bitmap decodeScaledFile(String path, int width, int height, Bitmap.Config config)
            throws WrappedException {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            // An unreadable or non-image file leaves no positive size.
            if (opt.outWidth <= 0 || opt.outHeight <= 0) {
                return null;
            }
            // These are integer ratios, so width and height must be positive. A 4000x3000 file for
            // a 1000x1000 box gives max(4, 3) = 4 and decodes at 1000x750; a file smaller than the
            // box gives 0, which is raised to 1.
            opt.inSampleSize = Math.max(1, Math.max(opt.outWidth / width, opt.outHeight / height));
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = config;
            Bitmap bmp = BitmapFactory.decodeFile(path, opt);
            if (bmp == null) {
                return null;
            }
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // The smaller ratio keeps the whole image inside the box and may enlarge it: 1000x750
            // gives min(1.0, 1.33) = 1.0, while 500x400 gives min(2.0, 2.5) = 2.0 and becomes
            // 1000x800.
            float magnification = Math.min((float) width / w, (float) height / h);
            Matrix matrix = new Matrix();
            matrix.postScale(magnification, magnification);
            Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
            // With a factor of 1.0, createBitmap can return bmp itself, which must then not be
            // recycled.
            if (scaled != bmp) {
                bmp.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * 指定サイズに拡大縮小したBitmapを返す(元画像は残す)
     * @throws WrappedException メモリ不足
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) throws WrappedException {
        try {
            // Filtering on smooths the result; the source stays valid and is the caller's to free.
            return Bitmap.createScaledBitmap(src, width, height, true);
        } catch (OutOfMemoryError e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Bitmapを解放する(nullや解放済みなら何もしない)
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
