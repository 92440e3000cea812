package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * Bitmap関連Util
 */
public class BitmapUtilCameran {

	/**
	 * コンストラクタ
	 */
	private BitmapUtilCameran() {
			
	}
	
	/**
	 * Bitmapを作成して返す
	 * 
     * @param pixels						ピクセル配列
     * @param width							横
     * @param height						縦
     * @param config						Bitmap#Config
     * @param upsideDown					上下反転の有無
     * @return								変換後の画像
     * @throws WrappedException		致命的エラー（枯渇、立ち上がらない等）
	 */
	public static Bitmap createBitmap(int[] pixels, int width, int height,
			Bitmap.Config config, boolean upsideDown)
			throws WrappedException {
		
		Bitmap result = null;
		
		try {
			Paint paint = new Paint();
			// 赤と青のチャンネルを入れ替える
			ColorMatrix matrix = new ColorMatrix(new float[] { 0, 0, 1, 0, 0,
					0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0,
					1, 0, });
			// The red/blue swap happens in the Paint, so it applies only to the drawBitmap calls
			// below.
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
	
			// pixels is read with stride width, so it must hold at least width*height entries.
			result = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(result);
	
			Matrix convertMatrix;
	
			// Both branches draw flipped: scaling y by -1 then shifting by height maps row 0 of
			// pixels to the bottom, e.g. height 480 sends y=0 to 480 and y=480 to 0. Only the else
			// branch flips the result back.
			if (upsideDown) {
				convertMatrix = new Matrix();
				convertMatrix.postScale(+1, -1);
				convertMatrix.postTranslate(0, height);
				canvas.concat(convertMatrix);
				canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false,
						paint);
			} else {
				convertMatrix = new Matrix();
				convertMatrix.postScale(+1, -1);
				convertMatrix.postTranslate(0, height);
				canvas.concat(convertMatrix);
				canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false,
						paint);
				convertMatrix = new Matrix();
	
				// No translate is needed here: createBitmap with a matrix places the transformed
				// bounds at the origin itself.
				convertMatrix.setScale(+1, -1);
				Bitmap converted = Bitmap.createBitmap(result, 0, 0,
						result.getWidth(), result.getHeight(), convertMatrix,
						false);
				// The intermediate bitmap is released once the flipped copy exists; only the copy
				// is returned.
				result.recycle();
				result = converted;
			}
		} catch (OutOfMemoryError e) {
			Logger.exception(e);
			throw new WrappedException(e);
		}

		return result;
	}
	
	/**
	 * Bitmapを作成して返す
	 * 
     * @param context						Contextクラス
     * @param resId							リソースID
     * @param width							横
     * @param height						縦
     * @param config						Bitmap#Config
     * @return								作成された画像
     * @throws WrappedException		致命的エラー
	 */
	public static Bitmap getBitmap(Context context, int resId, int width, int height, Bitmap.Config config)
	throws WrappedException {
		
		return getBitmap(context, resId, null, true, width, height, config);
	}
	
	/**
	 * Bitmapを作成して返す
	 *
     * @param path							パス
     * @param width							横
     * @param height						縦
     * @param config						Bitmap#Config
     * @return								作成された画像
     * @throws WrappedException		致命的エラー
	 */
	public static Bitmap getBitmap(String path, int width, int height, Bitmap.Config config) 
	throws WrappedException {
		
		return getBitmap(null, 0, path, false, width, height, config);
	}

	/**
	 * Bitmapを作成して返す
	 * 
     * @param context						Contextクラス
     * @param resId							リソースID
     * @param filepath						ファイルパス
     * @param readResMode					読み込み先の判定フラグ(true : リソース / false : File) 
     * @param width							横
     * @param height						縦
     * @param config						Bitmap#Config
     * @return								作成された画像
     * @throws WrappedException		致命的エラー
	 */
	private static Bitmap getBitmap(Context context, int resId, String filepath,
			boolean readResMode, int width, int height, Bitmap.Config config)
			throws WrappedException {
		
		Bitmap bmp = null;

		try {
			// BitmapFactory.Optionsを取得
			BitmapFactory.Options opt = new BitmapFactory.Options();
	
			// フラグを設定
			opt.inJustDecodeBounds = true;
	
			// Bitmapのサイズのみをリソースまたはファイルから読み込む
			if (readResMode) {
				// This pass only fills outWidth and outHeight; nothing is decoded. context and
				// resId are used only in resource mode, filepath only in file mode.
				BitmapFactory.decodeResource(context.getResources(), resId, opt);
			} else {
				BitmapFactory.decodeFile(filepath, opt);
			}
	
			// 縮小サイズを計算
			int scaleW = opt.outWidth / width; // 元Bitmapの横幅/縮小後の横幅 = 縮小値
			// Integer division, e.g. a 2000x1500 source for 480x320 gives max(4, 4) = 4. A source
			// smaller than the target gives 0, which the decoder treats as 1. The decoder may
			// round inSampleSize down to a power of two, so 3 can decode as 2. width and height
			// must be positive; 0 throws ArithmeticException.
			int scaleH = opt.outHeight / height; // 元Bitmapの縦幅/縮小後の縦幅 = 縮小値
			int scale = Math.max(scaleW, scaleH); // 縮小値が大きいほうを縮小値にする
	
			// 縮小サイズを設定
			opt.inSampleSize = scale;
	
			// 再度、フラグを設定
			opt.inJustDecodeBounds = false;
	
			opt.inPreferredConfig = config;
	
			if (readResMode) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						resId, opt);
			} else {
				bmp = BitmapFactory.decodeFile(filepath, opt);
			}
			// Null means the resource or file could not be decoded.
			if (bmp == null) {
				return null;
			}
	
			// 表示領域に収まるように拡大率を計算
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// The smaller ratio keeps the aspect ratio and fits inside width x height, e.g.
			// 500x375 into 480x320 gives min(0.96, 0.853) = 0.853, about 427x320.
			float magnification = Math.min((float) width / (float) w,
					(float) height / (float) h);
	
			// 縮小のための行列を設定
			Matrix matrix = new Matrix();
			matrix.postScale(magnification, magnification);
	
			// 元Bitmapから縮小Bitmapを生成
			bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
		} catch (OutOfMemoryError e) {
			Logger.exception(e);
			throw new WrappedException(e);
		}
		
		return bmp;
	}
	
	/**
	 * Bitmapを作成して返す
	 * 
	 * @param src 元データ	
	 * @return Bitmap
	 * @throws WrappedException メモリ枯渇時の例外
	 */
	public static Bitmap createBitmap(Bitmap src) throws WrappedException {
		try {
			// These wrappers only turn OutOfMemoryError into WrappedException; unlike the pixel
			// version they do not log it.
			return Bitmap.createBitmap(src);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Bitmapを作成して返す
	 * 
	 * @param width 幅
	 * @param height 高さ	
	 * @param config Bitmap#Config
	 * @return Bitmap
	 * @throws WrappedException メモリ枯渇時の例外
	 */
	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) throws WrappedException {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * Bitmapを作成して返す
	 * 
	 * @param source 元画像
	 * @param x 切り出し開始位置X
	 * @param y 切り出し開始位置Y
	 * @param width 幅
	 * @param height 高さ
	 * @param m 変換行列
	 * @param filter フィルタの有無
	 * @return Bitmap
	 * @throws WrappedException メモリ枯渇時の例外
	 */
	public static Bitmap createBitmap(
			Bitmap source, int x, int y, int width, int height, Matrix m,
			boolean filter) throws WrappedException {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 *  画像リサイズ
	 *  
	 * @param src 元画像
	 * @param width リサイズ後の幅
	 * @param height リサイズ後の高さ
	 * @return Bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
		int w = src.getWidth();
		int h = src.getHeight();

		Matrix matrix = new Matrix();

		float matrixXpar = (float) width / w;
		float matrixYpar = (float) height / h;

		// The smaller ratio wins so the result fits inside width x height, e.g. 800x600 into
		// 400x400 gives 0.5 and 400x300.
		if (matrixXpar > matrixYpar) {
			matrix.postScale(matrixYpar, matrixYpar);
		} else {
			matrix.postScale(matrixXpar, matrixXpar);
		}

		// Out of memory is not wrapped here and propagates as OutOfMemoryError.
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);

		//元画像と別のBitmapが生成されていれば、元画像を破棄
		if (dst.hashCode() != src.hashCode()) {
			// src is recycled when a new bitmap was produced; callers must use only the returned
			// bitmap afterwards.
			src.recycle();
		}

		return dst;
	}

	/**
     * {@link BitmapFactory#decodeStream(InputStream)}
     */
	public static Bitmap decodeStream(InputStream is) throws WrappedException {
		try {
			// Returns null when the stream cannot be decoded.
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * {@link BitmapFactory#decodeStream(InputStream, Rect, BitmapFactory.Options)}
	 */
	public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opt) 
	throws WrappedException {
		try {
			return BitmapFactory.decodeStream(is, outPadding, opt);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}
	
	/**
     * {@link BitmapFactory#decodeFile(String)}
     */
	public static Bitmap decodeFile(String pathName) throws WrappedException {
		try {
			return BitmapFactory.decodeFile(pathName);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}
	
	/**
     * {@link BitmapFactory#decodeFile(String, BitmapFactory.Options)}
     */
	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opt) 
	throws WrappedException {
		try {
			return BitmapFactory.decodeFile(pathName, opt);
		} catch (OutOfMemoryError e) {
			throw new WrappedException(e);
		}
	}

}
