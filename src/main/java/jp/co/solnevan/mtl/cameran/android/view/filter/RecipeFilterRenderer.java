/*
 * Renders a downloaded filter described by recipe data. setupRenderer looks the filter up by key,
 * builds one list of RecipeFilter layers per recipe (each recipe is one selectable frame), and
 * loads the layers' images into textureCache. onSurfaceChanged then allocates each layer's
 * offscreen buffer and any tone-curve table. render runs the layers of the frame chosen by
 * frameIndex in order, passing them the whole cache with "current" pointing at the previous
 * output, and the last layer writes into the input texture. areResourcesAvailable checks storage
 * for the filter's files, and release frees buffers and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ToneCurveAlphaFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

/**
 * レシピ描画フィルター
 * 
 */
public class RecipeFilterRenderer extends FilterRenderer {
	private static final String TAG = RecipeFilterRenderer.class.getSimpleName();

	/** テクスチャ画像のリソースID */
	private HashMap<String, Integer> textureCache = new HashMap<String, Integer>();

	/** フィルター情報 */
	private SparseArray<SparseArray<RecipeFilter>> recipeLayers = new SparseArray<SparseArray<RecipeFilter>>();

	/**
	 * テクスチャパスを生成
	 */
	private String buildTexturePath(String resName, boolean isFace) {
		// A null result tells loadTextures to treat the layer as a solid colour instead of an
		// image file.
		if (StringUtils.isEmpty(resName)) {
			return null;
		}

		// Uses the inherited filterDto field, so the directory comes from the filter this renderer
		// was created for.
		if (StringUtils.isEmpty(filterDto.directoryName)) {
			return null;
		}

		// For directory d, face true and name n, this yields <filters dir>/d/11/face/n.
		return String.format("%s/%s/%s/%s",
				StorageUtil.getFiltersDir(),
				filterDto.directoryName,
				isFace ? "11/face" : "11/normal",
				resName);
	}

	/**
	 * render updates this entry before each layer, so the cache handed to applyRecipe maps
	 * "current" to the texture the previous step produced.
	 */
	private void setCurrentIndex(int resId) {
		textureCache.put("current", resId);
	}

	/**
	 * テクスチャテーブルを作成する
	 */
	private void loadTextures(boolean isFace, HashMap<String, String> recipeParams) {
		long time = System.currentTimeMillis();

		if (recipeParams == null || recipeParams.isEmpty()) {
			return;
		}

		int resId_ = -1;
		// The cache key is always the full-size imageName, even when the thumbnail file is the one
		// loaded.
		String orgFileName = recipeParams.get("imageName");

		// サムネイルか本体か
		String fileName = enabled ? recipeParams.get("thumbnailImageName") : recipeParams.get("imageName");

		String path = buildTexturePath(fileName, isFace);

		if (StringUtils.isNotEmpty(path)) {
			// An image shared by several layers is loaded once, because a key already present is
			// skipped.
			if (textureCache != null && !textureCache.containsKey(orgFileName)) {
				resId_ = GlTextureHelper.loadTexture(path);
				textureCache.put(orgFileName, resId_);
			}
		} else {
			// 単色レイヤーの場合
			String alpha = recipeParams.get("alpha");
			String color = recipeParams.get("color");

			if (StringUtils.isNotEmpty(alpha) && StringUtils.isNotEmpty(color)) {
				// Colour and alpha strings are concatenated into the key, so a pair repeated
				// across layers reuses one texture.
				String key = color + alpha;

				if (textureCache != null && !textureCache.containsKey(key)) {
					// Solid colour textures are square: 48 pixels for thumbnails, the screen width
					// otherwise.
					int size = enabled ? 48 : CameranApp.screenWidth;
					resId_ = GlTextureHelper.loadTexture(createSolidBitmap(size, size, color));
					textureCache.put(key, resId_);
					orgFileName = key;
				}
			}
		}

		// resId_ stays -1 unless a texture was actually loaded in this call, so cache hits are not
		// logged.
		if (ShaderManager.isDebug() && resId_ != -1) {
			Logger.debug(TAG, "loadTextures %s(%s) thumb=%s key=%s id=%d %dms ",
					filterDto.name, filterDto.keyStr, enabled, orgFileName, resId_,
					System.currentTimeMillis() - time);
		}
	}

	/**
	 * レイヤー情報からFBO・トーンカーブバッファを作成し、テクスチャキャッシュを作成する
	 */
	private void renderLayers(int width, int height) {
		if (recipeLayers == null || recipeLayers.size() == 0) {
			return;
		}

		for (int i = 0; i < recipeLayers.size(); i++) {
			// The loop index is used as the key; loadFilter stores lists under keys 0, 1, 2 and so
			// on.
			SparseArray<RecipeFilter> list = recipeLayers.get(i);

			for (int j = 0; j < list.size(); j++) {
				RecipeFilter layer = list.get(j);

				// Layers without a target buffer get nothing allocated here.
				if (layer == null || layer.bufferA == null) {
					continue;
				}

				// Blur and tone-curve alpha layers also need a 256 by 1 tone-curve table built
				// from their recipe.
				if (layer.filter instanceof BlurPass || layer.filter instanceof ToneCurveAlphaFilter) {
					// FBOを作成
					layer.bufferA.initBuffers(width, height,
							1, false, false);

					layer.bufferB.initFromRecipe(256, 1, 1, false, false, layer.recipe);

					// トーンカーブテクスチャテーブルを作成
					int resId = layer.bufferB.getTexture(0);

					// The table is registered under the recipe's tone-curve id in the same map
					// that is passed to applyRecipe.
					textureCache.put(layer.recipe.getToneCurveId(), resId);
				} else {
					// FBOを作成
					layer.bufferA.initBuffers(width, height,
							1, false, false);
				}
			}
		}

		if (ShaderManager.isDebug()) {
			for (Map.Entry<String, Integer> entry : textureCache.entrySet()) {
				Logger.debug(TAG, "mTextureList %s", entry.getKey());
			}
		}
	}

	/**
	 * フィルター情報を読み込む
	 */
	private void loadFilter() {
		long time = System.currentTimeMillis();

		// This local copy shadows the field: the field supplies only the key, and the recipes come
		// from the copy FilterManager returns.
		ApiResponseFilterFilterDto filterDto = FilterManager.getInstance().findFilterByKey(this.filterDto.keyStr);

		if (filterDto == null || filterDto.recipes.isEmpty()) {
			return;
		}

		// One frame per recipe, so frameIndex 1 to frameCount selects a layer list.
		this.frameCount = filterDto.recipes.size();

		for (int i = 0; i < filterDto.recipes.size(); i++) {

			ApiResponseFilterRecipeDto layer = filterDto.recipes.get(i);
			SparseArray<RecipeFilter> list = new SparseArray<RecipeFilter>();

			for (int j = 0; j < layer.recipe.size(); j++) {
				ApiResponseFilterRecipeDetailDto recipeDto = layer.recipe.get(j);

				// A null detail ends loading at once: this recipe's list is not stored and later
				// recipes are not read.
				if (recipeDto == null) {
					return;
				}

				list.put(j, RecipeFilter.fromRecipe(recipeDto));

				// テクスチャの読み込み
				loadTextures(layer.face, recipeDto.params);
			}
			recipeLayers.put(i, list);

			if (ShaderManager.isDebug()) {
				Logger.debug(TAG, "loadFilter %s(%s) thumb=%s %dms",
						this.filterDto.name, this.filterDto.keyStr, enabled, System.currentTimeMillis() - time);
			}
		}
	}

	/**
	 * あるディレクトリ以下の全ファイルをフルパスで取得する
	 */
	public HashMap<String, String> scanFiles(String dirPath, String filePattern, boolean includeSubDir) {
		// Returns a map used as a set of full file paths, with every value null; an unreadable or
		// missing directory gives an empty map.
		final File directory = new File(dirPath);
		HashMap<String, String> data = new HashMap<String, String>();

		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					final String fileName = f.getName();

					// String.matches needs the whole file name to fit the pattern; a null pattern
					// accepts every file.
					if (filePattern == null || fileName.matches(filePattern)) {
						data.put(directory.getPath() + "/" + fileName, null);
					}
				} else if (includeSubDir) {
					// Subdirectories are added recursively only when includeSubDir is true.
					data.putAll(scanFiles(f.getPath(), filePattern, includeSubDir));
				}

			}
		}
		return data;
	}

	/**
	 * 初期化処理
	 */
	@Override
	public void onSurfaceChanged(int width, int height) {
		// Stored in the inherited lastWidth and lastHeight before the layer buffers are built at
		// this size.
		this.lastWidth = width;
		this.lastHeight = height;

		renderLayers(lastWidth, lastHeight);
	}

	@Override
	protected String[] getNormalFileNames() {
		return null;
	}

	@Override
	protected String[] getFaceFileNames() {
		return null;
	}

	@Override
	protected void loadTextures(Context context) {

	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean thumbnail) {
		// enabled must be set before loadFilter, because texture loading uses it to choose
		// thumbnail images and bitmap sizes.
		this.enabled = thumbnail;

		// フィルターの読み込み
		loadFilter();
	}

	/**
	 * 1フレームの処理
	 */
	@Override
	public void render(CurveLutBuffer texture) {
		long start = System.currentTimeMillis();
		if (recipeLayers == null || recipeLayers.size() == 0) {
			return;
		}

		// The first layer sees the input texture as "current".
		setCurrentIndex(texture.getTexture(0));

		// frameIndex is 1-based, so frameIndex 2 selects the list stored under key 1; a missing
		// list leaves the texture untouched.
		SparseArray<RecipeFilter> list = recipeLayers.get(frameIndex - 1);
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			RecipeFilter layer = list.get(i);
			// この下に合成するレイヤーがない場合
			boolean isLast = layer.bufferA == null || i == list.size() - 1;

			if (isLast) {
				texture.bind().attachTexture(0);
				layer.filter.applyRecipe(layer.recipe, textureCache);

				break;
			} else {
				// 描画先をバッファーに切り替え
				layer.bufferA.bind().attachTexture(0);
				layer.filter.applyRecipe(layer.recipe,
						textureCache);

				setCurrentIndex(layer.bufferA.getTexture(0));
			}
		}

		if (ShaderManager.isDebug()) {
			long time = System.currentTimeMillis() - start;
			// Thumbnail frames are warned about from 50 ms, full-size frames from 400 ms.
			if (time >= (enabled ? 50L : 400L)) {
				Logger.warn(TAG, "onDrawFrame %s(%s) thumb=%s render=%d %dms",
						filterDto.name, filterDto.keyStr, enabled, frameIndex, time);
			} else {
				Logger.debug(TAG, "onDrawFrame %s(%s) thumb=%s render=%d %dms",
						filterDto.name, filterDto.keyStr, enabled, frameIndex, time);
			}
		}
	}

	@Override
	public boolean areResourcesAvailable() {
		ApiResponseFilterFilterDto filterDto = FilterManager.getInstance().findFilterByKey(this.filterDto.keyStr);
		// An unknown filter key counts as unavailable.
		if (filterDto == null) {
			return false;
		}

		// A filter with no directory needs no files, so it counts as available.
		if (StringUtils.isEmpty(filterDto.directoryName)) {
			return true;
		}

		String dirPath = String.format("%s/%s/",
				StorageUtil.getFiltersDir(),
				this.filterDto.directoryName);

		// ファイル検索
		HashMap<String, String> fileList = scanFiles(dirPath, null, true);
		// Each required path must equal one of the full paths scanFiles built, character for
		// character.
		ArrayList<String> resFileNames = filterDto.getFilterTexturePath();

		if (resFileNames != null && !resFileNames.isEmpty()) {

			for (int i = 0; i < resFileNames.size(); i++) {
				String fileName = resFileNames.get(i);

				if (!fileList.containsKey(fileName)) {
					Logger.warn(TAG, "not exists filter file=%s", fileName);

					return false;
				}
			}
		}

		// Thumbnail textures are checked the same way; a single missing file makes the whole
		// filter unavailable.
		resFileNames = filterDto.getThumbTexturePath();
		if (resFileNames != null && !resFileNames.isEmpty()) {

			for (int i = 0; i < resFileNames.size(); i++) {
				String fileName = resFileNames.get(i);

				if (!fileList.containsKey(fileName)) {
					Logger.warn(TAG, "not exists thumb file=%s", fileName);

					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRecycle() {
		if (textureCache != null) {
			// Only forgets the cached ids before the base class recycle runs.
			textureCache.clear();
		}

		super.onRecycle();
	}

	@Override
	public void release() {
		long time = System.currentTimeMillis();
		prepared = false;

		// フレームバッファ解放
		if (recipeLayers != null && recipeLayers.size() > 0) {
			// Total number of layer lists, used only in the debug log.
			final int count = recipeLayers.size();

			// レイヤー情報クリア
			for (int i = 0; i < recipeLayers.size(); i++) {
				SparseArray<RecipeFilter> list = recipeLayers.get(i);

				if (list == null) {
					continue;
				}

				for (int j = 0; j < list.size(); j++) {
					RecipeFilter recipe = list.get(j);

					if (recipe == null) {
						continue;
					}

					// FBO削除
					if (recipe.bufferA != null) {
						recipe.bufferA.release();
						if (ShaderManager.isDebug()) {
							Logger.debug(TAG, "fbo reset list=%d/%d recipe=%d",
									i + 1, count, j);
						}
					}
					// FBO削除
					if (recipe.bufferB != null) {
						recipe.bufferB.release();
						if (ShaderManager.isDebug()) {
							Logger.debug(TAG, "fboToneCurve reset list=%d/%d recipe=%d",
									i + 1, count, j);
						}
					}
				}
			}
			// Emptying the layer map means setupRenderer must run again before anything is
			// rendered.
			recipeLayers.clear();
		}

		// テクスチャ削除
		if (textureCache != null && !textureCache.isEmpty()) {
			// The "current" entry is dropped first, so the input or buffer texture it points at
			// is not deleted along with the cached ones.
			textureCache.remove("current");
			// Sized after "current" has been removed, so it holds exactly the remaining cached
			// ids.
			int resIds[] = new int[textureCache.size()];

			// 削除するテクスチャIDを集める
			Iterator<Map.Entry<String, Integer>> iter = textureCache.entrySet().iterator();
			int i = 0;

			while (iter.hasNext()) {
				Map.Entry<String, Integer> ent = iter.next();
				resIds[i] = ent.getValue();

				if (ShaderManager.isDebug()) {
					Logger.debug(TAG, "delete texture%d/%d id=%d",
							i + 1, resIds.length, resIds[i]);
				}
				i++;
			}

			// One call deletes every collected id, image textures and tone-curve tables alike.
			GLES20.glDeleteTextures(resIds.length, resIds, 0);
			// 参照をクリア
			textureCache.clear();
		}

		if (ShaderManager.isDebug()) {

			Logger.debug(TAG, "onDestroy %s(%s) thumb=%s %dms",
					filterDto.name, filterDto.keyStr, enabled, System.currentTimeMillis() - time);
		}
	}
}
