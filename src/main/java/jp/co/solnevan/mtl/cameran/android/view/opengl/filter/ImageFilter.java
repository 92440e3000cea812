/*
 * Base class for image filters. It holds public render state and colour adjustments, and leaves
 * shader setup, sizing, drawing and teardown to subclasses. createRendererInstance picks a filter
 * from an API filter record and stores the record in info: a built-in class found by keyStr, or an
 * ImageFilterGenerator for downloaded filters. Callers then use initialize, which runs
 * loadGPUInfo, onSurfaceCreated and onSurfaceChanged in that order only when needed, before
 * onDrawFrame. The existsResources methods check that a filter's files are present under the
 * storage directory named by info.directoryName.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public abstract class ImageFilter {
	public boolean mThumbRender = false;
	public boolean mInitilized = false;
	public boolean mExistsFace = false;
	public int mWidth = 0;
	public int mHeight = 0;

	/**
	 * changeRenderType cycles mRenderType from 1 to mRenderNum, and the last value selects face
	 * mode.
	 */
	public int mRenderType = 1;

	public int mRenderNum = 3;

	public int mRotation = 1;
	public float mBrightness = 0.0f;
	public float mContrast = 1.0f;
	public float mSaturation = 1.0f;
	public float mBihada = 0.0f;

	public float mRed = 1.0f;
	public float mGreen = 1.0f;
	public float mBlue = 1.0f;

	/**
	 * Recomputed for the current GPU by loadGPUInfo.
	 */
	protected boolean mBilateralOn = true;

	public final static String DIR_11_NORMAL = "11/normal";
	public final static String DIR_11_FACE = "11/face";
	public final static String DIR_34_NORMAL = "34/normal";
	public final static String DIR_34_FACE = "34/face";

	public ApiResponseFilterFilterDto info;

	/**
	 * _info must not be null. For a built-in key the class is loaded by reflection. An unknown
	 * keyStr gives a null class name, Class.forName(null) throws NullPointerException, and the
	 * catch logs it and returns null.
	 */
	public static ImageFilter createRendererInstance(ApiResponseFilterFilterDto _info) {
		ImageFilter filter = null;
		if (_info.download == 0) {
			final String keyStr = _info.keyStr;
			String rendererClassname = keyStrToRendererClassname(keyStr);
			try {
				filter = (ImageFilter) Class.forName(rendererClassname).newInstance();
				filter.setFilterInfo(_info);
			} catch (Exception e) {
				Logger.warn("createRendererInstance error classname=" + rendererClassname + " keyStr=%s", keyStr);
				Logger.logException(e);
				filter = null;
			}
			
		} else {
			// Any non-zero download value takes this branch, whatever keyStr holds.
			filter = new ImageFilterGenerator();
			((ImageFilterGenerator)filter).setFilterInfo(_info);
			
		}

		return filter;
	}

	public static void destroy(ImageFilter renderer) {
		if (renderer != null) {
			renderer.onDestroy();
		}
	}
	
	/**
	 * Matching is exact and case-sensitive. Keys need not resemble class names: "lofi" gives
	 * ImageFilterLomo, and an unmapped key gives null.
	 */
	public static String keyStrToRendererClassname(final String keyStr) {
		String result = null;
		
		if("goldfish1".equals(keyStr)) {
			result = ImageFilterGoldfish1.class.getName();
		} else if("balloon".equals(keyStr)) {
			result = ImageFilterBalloon.class.getName();
		} else if("beauty".equals(keyStr)) {
			result = ImageFilterBeauty.class.getName();
		} else if("lofi".equals(keyStr)) {
			result = ImageFilterLomo.class.getName();
		} else if("gokusaix3".equals(keyStr)) {
			result = ImageFilterGokusai.class.getName();
		} else if("flower6".equals(keyStr)) {
			result = ImageFilterShower.class.getName();
		} else if("goldfish2".equals(keyStr)) {
			result = ImageFilterGoldfish2.class.getName();
		} else if("toy".equals(keyStr)) {
			result = ImageFilterToy1.class.getName();
		} else if("cool".equals(keyStr)) {
			result = ImageFilterCool.class.getName();
		} else if("original".equals(keyStr)) {
			result = ImageFilterNormal.class.getName();
		} else if("xpro2".equals(keyStr)) {
			result = ImageFilterToy2.class.getName();
		} else if("hefe".equals(keyStr)) {
			result = ImageFilterWarm.class.getName();
		} else if("warm".equals(keyStr)) {
			result = ImageFilterMarron.class.getName();
		} else if("popart".equals(keyStr)) {
			result = ImageFilterPickup.class.getName();
		} else if("sweets".equals(keyStr)) {
			result = ImageFilterSweets.class.getName();
		} else if("green".equals(keyStr)) {
			result = ImageFilterGreen.class.getName();
		} else if("delicious".equals(keyStr)) {
			result = ImageFilterDelicious.class.getName();
		} else if("xross".equals(keyStr)) {
			result = ImageFilterTwinkle.class.getName();
		} else if("pinkle".equals(keyStr)) {
			result = ImageFilterPinkle.class.getName();
		} else if("fantasy".equals(keyStr)) {
			result = ImageFilterFantasy.class.getName();
		}
		return result;
	}

	abstract protected void loadTexture(Context context);

	abstract protected String[] getResourcesFileForFace();

	abstract protected String[] getResourcesFileForNormal();

	/**
	 * Walks dir recursively and records each regular file's absolute path as a key with a null
	 * value. A directory that cannot be listed adds nothing. The map passed in is filled and then
	 * returned.
	 */
	private HashMap<String, String> listFilesAll(File dir, HashMap<String, String> map) {
		File files[] = dir.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file.exists()) {
					if (file.isDirectory()) {
						listFilesAll(file, map);
					} else if (file.isFile()) {
						map.put(file.getAbsolutePath(), null);
					}
				}
			}
		}

		return map;
	}

	/**
	 * With mRenderNum 3 the sequence is 1, 2, 3, 1; a value already above mRenderNum also wraps to
	 * 1.
	 */
	public int changeRenderType() {
		if (mRenderType >= mRenderNum) {
			mRenderType = 1;
		} else {
			mRenderType++;
		}
		return mRenderType;
	}
	
	/**
	 * colorStr is hex without the leading '#', and Color.parseColor throws
	 * IllegalArgumentException for anything it cannot parse. The whole bitmap is filled with that
	 * colour.
	 */
	protected Bitmap createBitmap(int width, int height, String colorStr) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setColor(Color.parseColor("#" + colorStr));
		canvas.drawPaint(paint);
		
		return bitmap;
	}

	/**
	 * ディレクトリ内のファイル存在チェック
	 */
	protected boolean existsFile(String path, String[] werePath) {
		// Each name in werePath must equal the name of a direct child of path. A missing directory
		// makes listFiles return null, and the resulting exception gives false. An empty werePath
		// gives true without looking at the directory.
		boolean result = false;
		try {
			File dir = new File(path);
			File files[] = dir.listFiles();
			boolean exists = false;
			int i = 0;
			int length = werePath.length;

			for (i = 0; i < length; i++) {
				exists = false;
				for (int n = 0; n < files.length; n++) {
					if (werePath[i].equals(files[n].getName())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					return result;
				}
			}
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	public boolean existsResources() {
		boolean result = true;
		// 11ディレクトリのリソースチェック
		final String[] vertexs11Face = getResourcesFileForFace();
		final String[] vertexs11Normal = getResourcesFileForNormal();

		// With both lists null, no file is checked and the result stays true.
		if (vertexs11Face != null || vertexs11Normal != null) {
			String resourceFilepath = String.format("%s/%s/", StorageUtil.createFilterFilepath(), info.directoryName);

			// The normal list is checked only when the face check passes; both checks look under
			// the 11 directories.
			if (vertexs11Face != null && !existsFile(String.format("%s/%s", resourceFilepath, DIR_11_FACE), vertexs11Face)) {
				result = false;

			} else if (vertexs11Normal != null && !existsFile(String.format("%s/%s", resourceFilepath, DIR_11_NORMAL), vertexs11Normal)) {
				result = false;
			}
		}
		return result;
	}

	public boolean existsResourcesByJson() {
		boolean result = false;

		// Built-in filters use the subclass file lists; downloaded ones use the paths listed in
		// info.
		if (info.download == 0) {
			result = existsResources();

		} else {

			final HashMap<String, String> pathMap = info.getResourcePath();
			// A filter that lists no resources counts as complete.
			if (pathMap == null || pathMap.isEmpty()) {
				result = true;

			} else {
				String directory = StorageUtil.createFilterFilepath() + "/" + info.directoryName;
				File dir = new File(directory);
				HashMap<String, String> resourcePath = new HashMap<String, String>();
				this.listFilesAll(dir, resourcePath);

				if (resourcePath == null || resourcePath.isEmpty()) {
					result = false;

				} else {
					result = true;
					// Each key must exactly equal an absolute path found on disk; the first
					// missing key ends the check with false.
					for (String key : pathMap.keySet()) {
						if (!resourcePath.containsKey(key)) {
							result = false;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	protected String getFilterFilePath(String directoryName, String fileName) {
		return String.format("%s/%s", directoryName, fileName);
	}

	// シェーダ準備
	abstract public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender);

	// 画像サイズ再設定
	abstract public void onSurfaceChanged(int w, int h);

	// 画像処理
	abstract public void onDrawFrame(Fbo fbo);

	// 破棄時に呼び出す
	abstract public void onDestroy();

	/**
	 * Does nothing by default; subclasses override it when they need pause handling.
	 */
	public void onPause() {
	}

	// 未初期化またはサイズ変更時のみ初期化する
	public void initialize(Context context, ShaderManager shaderManager, int w, int h, boolean thumbRender) {
		
		// Example: after setup at 1080×1080, a second call with 1080×1080 does nothing, while
		// 640×640 runs setup again. A subclass that clears mInitilized forces setup on the next
		// call.
		if(!mInitilized || mWidth != w || mHeight != h) {

			mWidth = w;
			mHeight = h;

			loadGPUInfo();

			onSurfaceCreated(context, shaderManager, thumbRender);
			onSurfaceChanged(w, h);

			mInitilized = true;
		}
	}

	protected boolean isFaceRenderMode() {
		return mRenderType == mRenderNum;
	}

	public void loadGPUInfo() {
		// Needs a current GL context on the calling thread; without one glGetString returns null
		// and the contains calls would throw.
		final String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
		// Reset on every call so that an earlier result is not carried over.
		mBilateralOn = true;

		// PowerVR SGX 530/540ではバイラテラルを無効化
		if(renderer.contains("PowerVR") && renderer.contains("SGX") && (renderer.contains("540") || renderer.contains("530")) ) mBilateralOn = false;

	}

	public void setAdjustParam(float b, float c, float s, float bihada) {
		mBrightness = b;
		mContrast = c;
		mSaturation = s;
		mBihada = bihada;
	}

	public void setAdjustValue(final int brightness, final int highlights, final int shadows, final int bihada, final int r, final int g, final int b) {
		// Maps the 0–100 sliders. Brightness 50 gives 0.0. Highlights 50 gives saturation 1.0.
		// Shadows 50 gives contrast 1.0, and it rises smoothly above 50 to 4.0 at 100.
		mBrightness = (brightness / 100F) - 0.5F;
		// Highlights 0 gives saturation 0, and 100 gives 2.0.
		mSaturation = highlights / 50F;
		if (shadows > 50) {
			// Shadows 75: (25*2)/100 = 0.5, times 3, plus 1, gives 2.5. At or below 50 the value
			// is 0.5 plus shadows/100, so 0 gives 0.5.
			mContrast = 1.0F + (((shadows - 50) * 2 / 100F) * 3.0F);
		} else {
			mContrast = 0.5F + (shadows / 100F);
		}

		// Integer division gives steps: bihada 59 becomes 2 and 100 becomes 5. The string round
		// trip keeps the same int.
		final int bihadaLevel = bihada / 20;
		mBihada = Integer.parseInt(String.valueOf(bihadaLevel));

		// A channel value of 50 gives 1.5, and -50 gives 0.5.
		mRed = 1.0F + (r / 100F);
		mGreen = 1.0F + (g / 100F);
		mBlue = 1.0F + (b / 100F);
	}

	public void setFilterInfo(final ApiResponseFilterFilterDto info) {
		this.info = info;
	}

	/**
	 * GLESインポートにより画像取得 ★要OpenGLコンテキスト内
	 *
	 * @param filename
	 *            静止画
	 */
	public int loadTexture(final String filename) {
		// info must be set first, or info.directoryName throws. The result is whatever
		// GLES20Util.loadTexture returns for the built path.
		final String filterDirPath = StorageUtil.createFilterFilepath();
		final String filterFilePath = String.format("%s/%s/%s", filterDirPath, info.directoryName, filename);

		return GLES20Util.loadTexture(filterFilePath);
	}
}
