/*
 * Uploads bitmaps as OpenGL ES 2.0 textures, hands out shared direct float buffers for a
 * full-screen quad and its texture coordinates, and derives auto-level settings from image
 * brightness. The coordinate tables become buffers once, on first use, and each lookup method
 * picks a key from an orientation, a mode or the recipe's flip flags. For levels, makeHistogram or
 * computeHistogram fills a Histogram. computeAutoLevel then reads its normalized luma counts and
 * writes max, gamma and min through FilterManager and into ShaderManager's green fields.
 * findBrightPixels reads the pixels copied into the same Histogram.
 */
package jp.co.solnevan.mtl.cameran.android.view.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.effects.HighlightPoint;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.BitmapUtils;

/**
 * OpenGLのTextureの扱い
 */
public class GlTextureHelper {
	private static final String TAG = GlTextureHelper.class.getSimpleName();

	/**
	 * テクスチャIDの取得(res内IDから)
	 */
	public static int loadTexture(Context context,int resourceId)
	{
		// The bitmap is decoded here, so it is recycled once uploaded.
		return loadTexture(BitmapUtils.decodeResource(context.getResources(), resourceId),true);
	}

	public static int loadTexture(Bitmap bitmap){
		// Leaves the bitmap unrecycled, so the caller keeps it.
		return loadTexture(bitmap, false);
	}

	/**
	 * Needs a current GL context on the calling thread. Returns the new texture name, or -1 if any
	 * step throws. With recycle set, the finally block recycles the bitmap on both paths, so it
	 * must not be used afterwards.
	 */
	public static int loadTexture(Bitmap bitmap, boolean recycle)
	{
		int[] textureId = new int[1];
		try {
			GLES20.glGenTextures(1, textureId, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
			// Only level 0 is uploaded, so a mipmapped minification filter would leave the texture
			// incomplete; linear is used for both.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			// テクスチャのラッピングモードを、S軸（横座標）はGL_CLAMP_TO_EDGEに設定
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

			// T軸（縦座標）もGL_CLAMP_TO_EDGEに設定
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			// Uploads level 0, with the internal format taken from the bitmap.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		} catch (Exception gle) {
			Logger.error(TAG, gle.getMessage());
			return -1;
		} finally {
			if (recycle) {
				jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils.recycleBitmap(bitmap);
			}
		}
		return textureId[0];
	}

	public static int loadTexture(String filePath){
		// The decoded bitmap is recycled after upload.
		return loadTexture(BitmapUtils.decodeFile(filePath), true);
	}

	/** 全画面の頂点座標 */
	private static final float[] fullVertexBuff = new float[] {
		-1.0f, -1.0f,
		1.0f,  -1.0f,
		-1.0f,  1.0f,
		1.0f,  1.0f,
	};

	/** テクスチャ座標 (そのまま) */
	private static final float[] rotateFullCoordCcwBuff = new float[] {
		0.0f, 0.0f,
		1.0f,  0.0f,
		0.0f,  1.0f,
		1.0f,  1.0f,
	};

	/**
	 * Vertex buffer for the full-screen quad, built once by getFullBuffer and returned as the same
	 * instance each time.
	 */
	private static FloatBuffer defaultFullCoordBuff = null;
	/**
	 * Texture-coordinate buffers keyed 1 to 7, built by initBuffers. Callers share these
	 * instances, so a caller that moves a buffer's position moves it for every other user.
	 */
	private static SparseArray<FloatBuffer> coordBuffers = null;

	/** 全画面の頂点座標バッファを返す */
	public static synchronized FloatBuffer getFullBuffer() {
		// The method is synchronized, so two threads cannot both create the buffer.
		if (defaultFullCoordBuff == null) {
			defaultFullCoordBuff = createFloatBuffer(fullVertexBuff);
		}
		return defaultFullCoordBuff;
	}

	/**
	 * Each pair is the texture coordinate for the vertex in the same slot of fullVertexBuff. Here
	 * u = 1 - y and v = x, a quarter turn, stored under key 2.
	 */
	private static final float[] rotateW0CoordCcwBuff = new float[] {
		1.0f, 0.0f,
		1.0f, 1.0f,
		0.0f, 0.0f,
		0.0f, 1.0f,
	};

	/**
	 * Here u = y and v = 1 - x, the opposite quarter turn to key 2, stored under key 3.
	 */
	private static final float[] rotateH0CoordCcwBuff = new float[] {
		0.0f, 1.0f,
		0.0f, 0.0f,
		1.0f,  1.0f,
		1.0f,  0.0f,
	};

	/** テクスチャ座標 (上下左右反転) */
	private static final float[] rotateFullCoord180Buff = new float[] {
		1.0f,  1.0f,
		0.0f,  1.0f,
		1.0f,  0.0f,
		0.0f,  0.0f,
	};

	/** テクスチャ座標 (上下反転) */
	private static final float[] rotateW180CoordCcwBuff = new float[] {
		0.0f,  1.0f,
		1.0f,  1.0f,
		0.0f,  0.0f,
		1.0f,  0.0f,
	};

	/** テクスチャ座標 (左右反転) */
	private static final float[] rotateFullCoordCw90Buff = new float[] {
		1.0f,  0.0f,
		0.0f,  0.0f,
		1.0f,  1.0f,
		0.0f,  1.0f,
	};

	/** テクスチャ座標 (縦横入れ替え) */
	private static final float[] transposeCoordBuff = new float[] {
		0.0f,  0.0f,
		0.0f,  1.0f,
		1.0f,  0.0f,
		1.0f,  1.0f,
	};

	/**
	 * Modes 1, 3 and any other value give key 1, the unchanged table. Only mode 2 gives key 5, the
	 * left-right mirror.
	 */
	public static FloatBuffer getCoordBufferForMode(int mode) {
		initBuffers();
		FloatBuffer b;
		switch (mode) {
		case 1:
			b = coordBuffers.get(1);
			break;
		case 2:
			b = coordBuffers.get(5);
			break;
		case 3:
			b = coordBuffers.get(1);
			break;
		default:
			b = coordBuffers.get(1);
			break;
		}
		return b;
	}

	/**
	 * Both flags give key 7, the half turn that mirrors both axes. Horizontal alone gives key 5,
	 * vertical alone key 4, and neither key 1. For example, h true and v false selects the
	 * left-right mirror.
	 */
	public static FloatBuffer getCoordBufferFromDto(ApiResponseFilterRecipeDetailDto dto) {
		initBuffers();
		boolean h = dto.isReversalHorizontal();
		boolean v = dto.isReversalVertical();
		int item = COORD_BUFF_NORMAL_ITEM;
		if (h && v) {
			item = COORD_BUFF_ROTATED_FLIP;
		} else if (h) {
			item = COORD_BUFF_ROTATED_HORIZONTAL;
		} else if (v) {
			item = COORD_BUFF_ROTATED_VERTICAL;
		}
		if (ShaderManager.isDebug()) {
			Logger.debug(TAG, "getCoordItemBuffer=%d", item);
		}
		return coordBuffers.get(item);
	}

	/** 座標バッファのキー (そのまま) **/
	private static final int COORD_BUFF_NORMAL_ITEM = 1;

	/** 座標バッファのキー (上下左右反転) **/
	private static final int COORD_BUFF_ROTATED_FLIP = 7;

	/** 座標バッファのキー (上下反転) **/
	private static final int COORD_BUFF_ROTATED_VERTICAL = 4;

	/** 座標バッファのキー (左右反転) **/
	private static final int COORD_BUFF_ROTATED_HORIZONTAL = 5;

	/**
	 * Orientation 2 gives key 3, 3 gives key 7 (half turn), 4 gives key 2, and any other value
	 * gives key 1.
	 */
	public static FloatBuffer getRotatedBuffer(int orientation) {
		initBuffers();
		FloatBuffer b = null;
		switch (orientation) {
		case 2:
			b = getBuffer(3);
			break;
		case 3:
			b = getBuffer(COORD_BUFF_ROTATED_FLIP);
			break;
		case 4:
			b = getBuffer(2);
			break;
		default:
			b = getBuffer(COORD_BUFF_NORMAL_ITEM);
			break;
		}
		return b;
	}

	/** 座標バッファを一度だけ生成する */
	private static synchronized void initBuffers() {
		// Checked under the class lock, so the seven buffers are built only once. Keys map to
		// tables: 1 unchanged, 2 and 3 quarter turns, 4 up-down mirror, 5 left-right mirror, 6
		// transpose, 7 half turn.
		if (coordBuffers == null) {
			coordBuffers = new SparseArray<FloatBuffer>();
			coordBuffers.put(1, createFloatBuffer(rotateFullCoordCcwBuff));
			coordBuffers.put(2, createFloatBuffer(rotateW0CoordCcwBuff));
			coordBuffers.put(3, createFloatBuffer(rotateH0CoordCcwBuff));
			coordBuffers.put(4, createFloatBuffer(rotateW180CoordCcwBuff));
			coordBuffers.put(5, createFloatBuffer(rotateFullCoordCw90Buff));
			coordBuffers.put(6, createFloatBuffer(transposeCoordBuff));
			coordBuffers.put(7, createFloatBuffer(rotateFullCoord180Buff));
		}
	}

	public static FloatBuffer getBuffer(int item) {
		initBuffers();
		// A key outside 1 to 7 yields null, as SparseArray.get does for a missing key.
		return coordBuffers.get(item);
	}

	private static FloatBuffer createFloatBuffer(float[] data) {
		// Direct, native-order storage at 4 bytes per float, which GL vertex attribute calls can
		// read.
		FloatBuffer floatBuff = ByteBuffer.allocateDirect(data.length * 4).
			order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) floatBuff.put(data)).position(0);
		return floatBuff;
	}

	/**
	 * 輝度が一定以上のピクセルを抽出して戻す.<br>
	 * ただし輝度の算出は RGBの最大値を仮に使用してる
	 * @param maxthreshold ヒストグラムの輝度の最大値から何ポイント以上を抽出対象とするかのしきい値
	 */
	public static ArrayList<HighlightPoint> findBrightPixels(Histogram histogram, int maxthreshold){
		// Needs histogram.pixels, which computeHistogram fills in full, not only at the sampled
		// indices. A null histogram gives an empty list.
		ArrayList<HighlightPoint> highlights = new ArrayList<HighlightPoint>();
		if (histogram != null) {
			int v;
			// The cutoff is maxthreshold minus 5, or 250 when maxthreshold is below 100. For
			// example, 230 gives 225 and 80 gives 250.
			if (maxthreshold < 100) {
				v = 250; //抽出対象とするしきい値の下限
			} else {
				v = maxthreshold - 5; //抽出対象とするしきい値
			}
			for (int i = 0; i < histogram.pixels.length; i++) {
				int p = histogram.pixels[i];
				final int r = Color.red(p);
				final int g = Color.green(p);
				final int b = Color.blue(p);
				// Brightness here is the largest of the three channels.
				final int v1 = Math.max(Math.max(r, g), b);

				if (v1 >= v) {
					// Row and column come from the row-major index: with width 100, i = 250 is x
					// 50, y 2.
					int y = i / histogram.width;
					int x = i % histogram.width;
					//大きい値は制限して、
					//大きすぎる値のピクセルで点ができてしまわないようにする
					int alpha = v1 - v;
					// Alpha is the excess over the cutoff, capped at 5: with cutoff 225, a value
					// of 240 gives 15, which is stored as 5.
					if (alpha > 5) alpha = 5;
					highlights.add(new HighlightPoint(x, y, alpha));
				}
			}
		}
		return highlights;
	}

	/**
	 * bitmap のヒストグラム計算を指定のピクセル数のみ計算する.
	 */
	public static Histogram computeHistogram(Bitmap bmp, float readPixel) {
		// Copies every pixel but counts only about readPixel of them, stepping through the array
		// by a fractional offset.
		final long startTime = System.currentTimeMillis();

		Histogram histogram = new Histogram();
		histogram.width = bmp.getWidth();
		histogram.height = bmp.getHeight();
		final int totalPixelCount = histogram.width * histogram.height;
		histogram.pixels = new int[totalPixelCount];

		//readPixel ピクセルのみサンプリングするようにする
		Logger.debug(TAG, "[START]histgram calclate %dx%d totalPixelCount=%d readPixel=%f", histogram.width, histogram.height, totalPixelCount, readPixel);
		bmp.getPixels(histogram.pixels, 0, histogram.width, 0, 0, histogram.width, histogram.height);

		float offset;
		// Asking for more samples than there are pixels steps by 1, so each pixel is counted once.
		if (readPixel > totalPixelCount) {
			offset = 1;
		} else {
			// For 1,000,000 pixels and readPixel 625,000 the step is 1.6. The float index is
			// truncated, so indices 0, 1, 3, 4, 6, 8 and so on are counted.
			offset = totalPixelCount / (float)readPixel;
		}
		//各色の度数ヒストグラムを生成する
		for (float pixelIndex = 0; (int) pixelIndex < totalPixelCount; pixelIndex += offset) {
			int c = (int) pixelIndex;

			int pixel = histogram.pixels[c];
			final int r = Color.red(pixel);
			final int g = Color.green(pixel);
			final int b = Color.blue(pixel);

			histogram.redCounts[r] += 1;
			histogram.greenCounts[g] += 1;
			histogram.blueCounts[b] += 1;

			//輝度を求める
			int y = (int)(0.2126 * r + 0.7152 * g + 0.0722 * b);
			histogram.lumaCounts[y] += 1;
		}

		Logger.debug(TAG, "[END]histgram calclate %d[msec] offset=%f",
				System.currentTimeMillis() - startTime, offset);

		//輝度の度数を、全画素数の1%を上限として0-255に正規化する
		float log = 0.01F * totalPixelCount;
		for (int i = 0; i < histogram.lumaCounts.length; i++) {
			if (histogram.lumaCounts[i] > log) {
				histogram.lumaCounts[i] = 255;
			} else {
				histogram.lumaCounts[i] = (int) (histogram.lumaCounts[i]
						/ (float)log * 255F);
			}
		}
		return histogram;
	}

	/**
	 * bitmap のヒストグラム計算してヒストグラムを生成する
	 */
	public static Histogram makeHistogram(Bitmap bmp) {
		final float transmitance = 1.6F;
		// Requests the pixel count divided by 1.6, which is below the total, so computeHistogram
		// steps by about 1.6. A 1000 by 1000 bitmap samples about 625,000 pixels.
		float readPixel = (int) (bmp.getWidth() * bmp.getHeight() / transmitance);
		return computeHistogram(bmp, readPixel);
	}

	/**
	 * Expects lumaCounts already normalized to 0-255 by computeHistogram. One pass records runs of
	 * bins at or above 50 and finds where the curve first rises to 15 and last falls below it.
	 * From these it sets the black point, white point and gamma, then saves them.
	 */
	public static void computeAutoLevel(Context context, Histogram histogram){
		Logger.debug(TAG, "computeAutoLevelParamsAndSaveNew");

		final String FMT = "AutoLevel(new) ";

		/*
		 * 山の開始、終了インデックスを算出する
		 * {開始、終了、開始、終了、．．の順で格納}
		 */
		ArrayList<Integer> yamas = new ArrayList<Integer>();
		// x holds the run's first bin and y its latest later bin. y stays -1 while the run has
		// only one bin.
		PointF yama = new PointF(0, -1);

		/** 山とみなす度数のしきい値 */
		final int halfException = 50;
		/** 左右の裾とみなす度数のしきい値 */
		final float yamaThreshold = AUTOLEVEL_CONST_C;

		int yamaS = 0; //山の開始

		int autoMin = 0;
		int autoMax = 255;

		boolean yamaStart = false; 		//ループ中の状態
		boolean minOK = false;
		for (int i = 0; i < 256; i++) {
			final float c = histogram.lumaCounts[i];
			if (c >= halfException) {	//山ならば
				if (!yamaStart) {	//山の開始ならば
					yama.x = i;
					yamaS = i;
					yamaStart = true;
				}
				else {
					yama.y = i;
				}
			} else {
				if (yamaStart) { //山の終了ならば
					yamaStart = false;
					final int s = (int) yama.x;
					// A run of several bins ends at its last bin, but a one-bin run ends at the
					// next bin. Bins 10 to 20 give the pair 10, 20, while bin 30 alone gives 30,
					// 31.
					final int e = (int) yama.y == -1F ? i : (int)yama.y;

					yamas.add(s); //山の開始
					yamas.add(e); //山の終了
					yama = new PointF(0,-1); //初期化
				}
			}

			// autoMin ends as the last bin below 15 before the first bin at or above 15. For
			// example, it is 4 if bins 0 to 4 are below and bin 5 is not. It stays 0 if bin 0
			// already reaches 15.
			if (!minOK) {
				if (c < yamaThreshold) {
					autoMin = i;
				} else {
					//上昇と判定
					minOK = true;
				}
			} else {
				// After the rise, autoMax marks the start of the current stretch below 15 and
				// resets to 255 whenever a bin reaches 15 again. It therefore ends at the start of
				// the final low stretch, or at 255. Bins 240 to 255 below 15 after a high bin 239
				// give 240.
				if (c < yamaThreshold) {
					if (autoMax == 255) {
						//下降と判定
						autoMax = i;
					}
				} else {
					autoMax = 255;
				}
			}
		}

		// A run that reaches bin 255 never meets a lower bin, so it is closed here. This holds
		// for any such run, whatever bin it starts at.
		if (yamaStart) {
			//最後の山が終端まで続いている
			final int s = yamaS;
			final int e = 255;
			yamas.add(s); //山の開始
			yamas.add(e); //山の終了
		}

		int yamaMin = autoMin;
		// The black point never exceeds 40.
		if (yamaMin >= 40) yamaMin = 40;

		int yamaMax = autoMax;
		// The white point is never below 215.
		if (yamaMax < 215) yamaMax = 215;

		// With no runs, the gamma stays 1.
		float yamaMid = 1F;
		Logger.debug(TAG, FMT + "山の数=%d", yamas.size());
		if (yamas.size() > 0) {
			final float rangeMax = yamaMax;
			final float rangeMin = yamaMin;
			// A run whose normalized centre is 136 adds nothing to the balance.
			final float nrmMin = 136;

			final int yamaNum = yamas.size() / 2; //山の数

			float totalYamaLen = 0;//全ての山の長さ
			for (int i = 0 ; i < yamaNum; i++) {
				final int s = yamas.get(i*2);
				final int e = yamas.get(i*2+1);
				final int d = e - s;

				totalYamaLen += d;
			}

			Logger.debug(TAG, FMT + "totalYamaLen=%f", totalYamaLen);

			final float avlSum = .6F;

			//全体の補正割合
			float balaceSum = 0;

			/** 山谷 開始インデックス */
			int s;
			/**	山谷 終了インデックス */
			int e;

			/**	山谷 基準点 */
			float avlBase;

			/**	山の長さの割合 */
			float jogeShape;
			for (int i = 0 ; i < yamaNum ; i++) {
				//山のインデックス
				s = (int)yamas.get(i*2);
				e = (int)yamas.get(i*2+1);

				//山谷 基準点 (0-256に正規化)
				avlBase = ((s + e) / 2F - rangeMin) / (rangeMax - rangeMin) * 256F;

				jogeShape = (float)(e-s) / totalYamaLen;
				avlBase = avlBase - nrmMin;

				avlBase = jogeShape * avlBase;
				balaceSum += avlBase;
			}
			// Worked example: one run from 100 to 140 with min 0 and max 255 has centre 120,
			// normalized 120.5, offset -15.5 and weight 1. The result is 136 + 0.6 * -15.5 =
			// 126.7.
			float calcBalanceResult = nrmMin + (balaceSum * avlSum);

			// A result of exactly 0 would make the log infinite, so the gamma takes the fixed
			// value 10 instead.
			if (calcBalanceResult == 0) {
				yamaMid = 10F;
			} else {
				// The gamma is 7.98 times one minus the base-255 log of the result. A result of
				// 126.7 gives about 1.01, and 255 gives 0.
				yamaMid = (float)(7.98F - (Math.log(calcBalanceResult) / Math.log(255D)) * 7.98F);
			}
		}

		// The same three values are saved through FilterManager and set on ShaderManager's green
		// fields.
		FilterManager.getInstance().saveLevels(context, yamaMax, yamaMid, yamaMin);
		final ShaderManager shaderManager = ShaderManager.getInstance();
		shaderManager.greenMax = yamaMax;
		shaderManager.greenGamma = yamaMid;
		shaderManager.greenMin = yamaMin;

		Logger.debug(TAG, FMT + "max=%d mid=%f min=%d [c=%d s=%d]",
				yamaMax, yamaMid, yamaMin, AUTOLEVEL_CONST_C, AUTOLEVEL_CONST_S);
	}

	/**
	 * AUTOLEVEL_CONST_C: 左右の裾とみなす度数のしきい値<br>
	 * AUTOLEVEL_CONST_S: 山とみなす度数のしきい値<br>
	 */
	private final static int AUTOLEVEL_CONST_C = 15;
	private final static int AUTOLEVEL_CONST_S = 50;

}
