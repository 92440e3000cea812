/*
 * Runs a downloaded filter as a chain of shader steps. onSurfaceCreated reads the filter's recipes
 * from FilterManager; each recipe is a list of ImageFilterData steps, and each step's textures are
 * loaded into mTextureList by name. onSurfaceChanged sizes every step's buffer and registers
 * tone-curve textures. onDrawFrame then picks one recipe by mRenderType and feeds each step's
 * output to the next through the "current" key. mTextureList is the name-to-texture map every
 * shader draw reads, and onDestroy deletes what it holds.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDto;
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMaskedToneCurveBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;

/**
 * 画像にピクセル処理汎用エフェクトをかけるクラス
 *
 */
public class ImageFilterGenerator extends ImageFilter {

  /* ANDROID管理用 */
  private static final String TAG = ImageFilterGenerator.class.getSimpleName();

  /** シェーダを保持するリスト */
  private SparseArray<SparseArray<ImageFilterData>> mFilterList;
  /** テクスチャを保持するリスト */
  private HashMap<String, Integer> mTextureList;

  /**
   * コンストラクタ
   */
  public ImageFilterGenerator() {
    mTextureList = new HashMap<String, Integer>();
    mFilterList = new SparseArray<SparseArray<ImageFilterData>>();
  }

  @Override
  protected String[] getResourcesFileForNormal() {
    return null;
  }

  @Override
  protected String[] getResourcesFileForFace() {
    return null;
  }

  /**
   * Returns null if the file name or the directory name is empty. Otherwise it builds filter
   * storage root / directory / a fixed face or normal subfolder / file name.
   */
  private String getFullPath(String filename, boolean face) {
    if (StringUtils.isEmpty(filename) || StringUtils.isEmpty(info.directoryName)) {
      return null;
    }

    String filepath = String.format("%s/%s/%s/%s", StorageUtil.createFilterFilepath(), info.directoryName,
        face ? "11/face" : "11/normal", filename);
    return filepath;
  }

  /**
   * Stores each recipe under keys 0..n-1; updateFbo, onDestroy and onDrawFrame depend on those
   * contiguous keys. mRenderNum becomes the recipe count.
   */
  private void loadFilter() {
    long start = System.currentTimeMillis();

    // フィルター情報取得
    ApiResponseFilterFilterDto fltInfo = FilterManager.getInstance().getFilterInfo(info.keyStr);

    if (fltInfo == null || fltInfo.recipes.isEmpty()) {
      return;
    }
    mRenderNum = fltInfo.recipes.size();

    // フィルターのレシピ
    for (int fltNo = 0; fltNo < fltInfo.recipes.size(); fltNo++) {
      ApiResponseFilterRecipeDto recipe = fltInfo.recipes.get(fltNo);
      SparseArray<ImageFilterData> datas = new SparseArray<ImageFilterData>();

      for (int recipeNo = 0; recipeNo < recipe.recipe.size(); recipeNo++) {
        ApiResponseFilterRecipeDetailDto detail = recipe.recipe.get(recipeNo);
        // A null step ends loading entirely. The recipe being built is not stored, and neither is
        // any later recipe.
        if (detail == null) {
          return;
        }

        datas.put(recipeNo, ImageFilterData.createInstance(detail));

        loadTextures(recipe.face, detail.params);
      }

      mFilterList.put(fltNo, datas);

      if (ShaderManager.isDebug()) {
        // The time logged covers everything since the method began, not only this recipe.
        Logger.debug(TAG, "loadFilter %s(%s) thumb=%s %dms", info.name, info.keyStr, mThumbRender,
            (System.currentTimeMillis() - start));
      }
    }
  }

  /**
   * Texutreを読み込みインスタンス変数に保持する.
   * 
   * @param face true:顔用
   * @param images Imageデータ
   */
  private void loadTextures(boolean face, HashMap<String, String> images) {
    long start = System.currentTimeMillis();

    // フィルター用テクスチャ
    if (images == null || images.isEmpty()) {
      return;
    }
    // The key is always imageName, even when the thumbnail file is loaded. As a result, a normal
    // and a thumbnail render use the same key for their texture.
    String key1 = images.get("imageName");
    String imagePath = getFullPath((mThumbRender ? images.get("thumbnailImageName") : images.get("imageName")), face);
    int loadId = -1;

    if (StringUtils.isNotEmpty(imagePath)) {
      // 1.テクスチャ貼り付けの場合
      if (mTextureList != null && !mTextureList.containsKey(key1)) {
        int texture = GLES20Util.loadTexture(imagePath);
        mTextureList.put(key1, texture);
        loadId = texture;
      }
    } else {
      // Gradientの場合
      String alpha = images.get("alpha");
      String color = images.get("color");

      if (StringUtils.isNotEmpty(alpha) && StringUtils.isNotEmpty(color)) {
        // 2.カラー貼り付け(Gradient)の場合
        // サムネイル時は小さいサイズ(48px)をテクスチャとして保持する
        int size = mThumbRender ? 48 : CameranApp.WINDOW_WIDTH;
        // The key joins color and alpha (color "c1" with alpha "a1" gives "c1a1"), but only color
        // and size go into the bitmap.
        key1 = color + alpha;
        if (mTextureList != null && !mTextureList.containsKey(key1)) {
          int texture = GLES20Util.loadTexture(createBitmap(size, size, color));
          mTextureList.put(key1, texture);
          loadId = texture;
        }
      }
    }

    if (ShaderManager.isDebug()) {
      if (loadId != -1) {
        Logger.debug(TAG, "loadTextures %s(%s) thumb=%s key=%s id=%d %dms ", info.name, info.keyStr, mThumbRender, key1, loadId,
            (System.currentTimeMillis() - start));
      }
    }
  }

  /**
   * フレームバッファをHashMapに保持.
   */
  private void updateCurrentTexture(int frameTextures) {
    // "current" names the texture the next step reads as its input.
    mTextureList.put("current", frameTextures);
  }

  /**
   * フレームバッファを再作成 .
   * 
   * @param width 幅
   * @param height 高さ
   */
  private void updateFbo(int width, int height) {
    // Each step gets a fresh buffer at the new size. Tone-curve steps also get a 256x1 buffer
    // built from their recipe; its texture is registered under the recipe's tone-curve id so that
    // draw can find it by name.
    if (mFilterList == null || mFilterList.size() == 0) {
      return;
    }
    for (int fltNo = 0; fltNo < mFilterList.size(); fltNo++) {
      SparseArray<ImageFilterData> datas = mFilterList.get(fltNo);
      for (int recipeNo = 0; recipeNo < datas.size(); recipeNo++) {
        ImageFilterData data = datas.get(recipeNo);
        if ((data == null || data.fbo == null)) {
          continue;
        }
        if (data.shader instanceof ShaderImageToneCurve
            || data.shader instanceof ShaderImageMaskedToneCurveBlend) {
          data.fbo.init(width, height, 1, false, false);
          data.fboToneCurve.init(256, 1, 1, false, false,
              data.recipe);
          int toneTexture = data.fboToneCurve.getTexture(0);
          mTextureList.put(data.recipe.getToneCurveId(), toneTexture);
        } else {
          data.fbo.init(width, height, 1, false, false);
        }
      }
    }
    if (ShaderManager.isDebug()) {
      for (Map.Entry<String, Integer> entry : mTextureList.entrySet()) {
        Logger.debug(TAG, "mTextureList %s", entry.getKey());
      }
    }
  }

  @Override
  public boolean existsResources() {

    // フィルター情報取得
    ApiResponseFilterFilterDto fltInfo = FilterManager.getInstance().getFilterInfo(info.keyStr);
    if (fltInfo == null) {
      return false;
    }
    // A filter with no directory name has no files to check, so it counts as present.
    if (StringUtils.isEmpty(fltInfo.directoryName)) {
      // フォルダーがない場合
      return true;
    }

    String dirPath = String.format("%s/%s/", StorageUtil.createFilterFilepath(), info.directoryName);
    // Holds the set of file paths found under the directory, at any depth. Each path in the filter
    // and thumbnail lists must match one of them exactly, and the first path missing makes the
    // result false.
    HashMap<String, String> realFiles = listFilePaths(dirPath, null, true);

    ArrayList<String> filters = fltInfo.getFilterTexturePath();
    if (filters != null && !filters.isEmpty()) {
      for (int i = 0; i < filters.size(); i++) {
        String f = filters.get(i);

        if (!realFiles.containsKey(f)) {
          Logger.warn(TAG, "not exists filter file=%s", f);
          return false;
        }
      }
    }

    ArrayList<String> thumbs = fltInfo.getThumbTexturePath();
    if (thumbs != null && !thumbs.isEmpty()) {
      for (int i = 0; i < thumbs.size(); i++) {
        String t = thumbs.get(i);

        if (!realFiles.containsKey(t)) {
          Logger.warn(TAG, "not exists thumb file=%s", t);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The map serves as a set: each key is a path built as the folder path + "/" + name, and each
   * value is null. ext is a regular expression that must match the whole file name; null accepts
   * every file. Entries that are not files are searched in turn only when loop is true. If
   * listFiles returns null, the map is empty.
   */
  public HashMap<String, String> listFilePaths(String filePath, String ext, boolean loop) {
    File file = new File(filePath);
    HashMap<String, String> list = new HashMap<String, String>();

    File[] files = file.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (!files[i].isFile()) {
          if (loop) {
            list.putAll(listFilePaths(files[i].getPath(), ext, loop));
          }
          continue;
        }

        String name = files[i].getName();
        if (ext != null) {
          if (!name.matches(ext)) {
            continue;
          }
        }
        String path = file.getPath() + "/" + name;
        list.put(path, null);

      }
    }

    return list;
  }

  @Override
  protected void loadTexture(Context context) {
    // フィルター用ではレシピ毎にテクスチャーを読み込むため、何もしない
  }

  @Override
  public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumbRender) {

    mThumbRender = thumbRender;

    // フィルター読み込み
    loadFilter();

  }

  @Override
  public void onSurfaceChanged(int outputWidth, int outputHeight) {
    // 出力幅、出力高さを保持
    mWidth = outputWidth;
    mHeight = outputHeight;

    // フレームバッファを再作成
    updateFbo(mWidth, mHeight);
  }

  @Override
  public void onDestroy() {
    long start = System.currentTimeMillis();

    // Resets every step's buffers, then deletes all named textures in one GL call, and leaves both
    // maps empty.
    mInitilized = false;

    if (mFilterList != null && mFilterList.size() > 0) {
      int size = mFilterList.size();
      for (int fltNo = 0; fltNo < mFilterList.size(); fltNo++) {
        SparseArray<ImageFilterData> datas = mFilterList.get(fltNo);

        if (datas == null) {
          continue;
        }

        for (int recipeNo = 0; recipeNo < datas.size(); recipeNo++) {
          ImageFilterData data = datas.get(recipeNo);

          if (data == null) {
            continue;
          }
          if (data.fbo != null) {
            data.fbo.reset();
            if (ShaderManager.isDebug()) {
              Logger.debug(TAG, "fbo reset list=%d/%d recipe=%d", (fltNo + 1), size, recipeNo);
            }
          }
          if (data.fboToneCurve != null) {
            data.fboToneCurve.reset();
            if (ShaderManager.isDebug()) {
              Logger.debug(TAG, "fboToneCurve reset list=%d/%d recipe=%d", (fltNo + 1), size, recipeNo);
            }
          }
        }
      }
      // マップインスタンスをクリア
      mFilterList.clear();
    }

    if (mTextureList != null) {
      // フレームバッファのテクスチャは所有していないため削除対象から外す
      mTextureList.remove("current");
    }
    if (mTextureList != null && !mTextureList.isEmpty()) {
      int size = mTextureList.size();
      int[] textures = new int[size];
      int index = 0;
      for (Map.Entry<String, Integer> entry : mTextureList.entrySet()) {
        textures[index] = entry.getValue();
        if (ShaderManager.isDebug()) {
          Logger.debug(TAG, "delete texture%d/%d id=%d", (index + 1), size, textures[index]);
        }
        index++;
      }
      GLES20.glDeleteTextures(textures.length, textures, 0);
      mTextureList.clear();
    }

    if (ShaderManager.isDebug()) {
      Logger.debug(TAG, "onDestroy %s(%s) thumb=%s %dms", info.name, info.keyStr, mThumbRender, (System.currentTimeMillis() - start));
    }
  }

  @Override
  public void onPause() {
    if (mTextureList != null) {
      // Only removes the name-to-texture entries; no GL call is made here. loadTextures and
      // updateFbo are what add entries again.
      mTextureList.clear();
    }

    super.onPause();
  }

  @Override
  public void onDrawFrame(Fbo fbo) {

    long start = System.currentTimeMillis();

    if (mFilterList == null || mFilterList.size() == 0) {
      return;
    }

    // FBOのテクスチャIDを保持
    updateCurrentTexture(fbo.getTexture(0));

    // フィルターを適用
    int elefbono = mRenderType - 1;
    SparseArray<ImageFilterData> datas = mFilterList.get(elefbono);
    if (datas == null) {
      return;
    }
    for (int i = 0; i < datas.size(); i++) {
      ImageFilterData data = datas.get(i);

      // A step is final if it is the last one or has no buffer of its own. It draws into the
      // caller's buffer and the loop stops, so any later steps are skipped. With three steps, step
      // 0 writes data0.fbo, step 1 reads that and writes data1.fbo, and step 2 reads that and
      // writes fbo.
      boolean last = (!(data.fbo != null && i != datas.size() - 1));
      if (last) {
        fbo.bind();
        fbo.bindTexture(0);
        data.shader.draw(data.recipe, mTextureList);
        break;
      }

      data.fbo.bind();
      data.fbo.bindTexture(0);
      data.shader.draw(data.recipe, mTextureList);

      // Makes this step's output the input of the next step.
      updateCurrentTexture(data.fbo.getTexture(0));
    }

    if (ShaderManager.isDebug()) {
      long wait = System.currentTimeMillis() - start;
      // A frame is logged as a warning at 50 ms or more for thumbnails and at 400 ms or more
      // otherwise.
      long thre = mThumbRender ? 50 : 400;
      if (wait >= thre) {
        Logger.warn(TAG, "onDrawFrame %s(%s) thumb=%s render=%d %dms", info.name, info.keyStr, mThumbRender,
            mRenderType, wait);
      } else {
        Logger.debug(TAG, "onDrawFrame %s(%s) thumb=%s render=%d %dms", info.name, info.keyStr, mThumbRender,
            mRenderType, wait);
      }
    }
  }

}
