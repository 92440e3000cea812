/*
 * Computes the source photo's histogram off the UI thread, applies auto-level, and stores the
 * bright pixels it finds in the renderer's resultList.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.android.view.render.Histogram;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
  final CameraRenderer renderer;
  /** 解析する元画像 */
  private Bitmap bitmap;

  public BitmapLoadTask(CameraRenderer receiver, Bitmap bitmap) {
    super();
    this.renderer = receiver;
    this.bitmap = bitmap;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    try {
      // A missing or recycled bitmap is skipped, which leaves resultList as it was.
      if (bitmap != null && !bitmap.isRecycled()) {
        Histogram histogram = GlTextureHelper.makeHistogram(bitmap);

        GlTextureHelper.computeAutoLevel(renderer.activity, histogram);

        // The level limit comes from FilterManager for the renderer's activity, so the list
        // depends on the current filter settings.
        renderer.resultList = GlTextureHelper.findBrightPixels(histogram,
            FilterManager.getInstance().getLevelMax(renderer.activity));
      }
    } catch (OutOfMemoryError e) {
      // Running out of memory is only logged, so the task ends without a result and the app does
      // not crash.
      Logger.logException(e);
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
  }

}
