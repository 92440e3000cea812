/*
 * Releases a filter removed by removeRenderer on the GL thread, because queueEvent runs it where
 * the rendering context is current, not on the caller's thread.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import jp.co.solnevan.mtl.cameran.android.view.filter.FilterRenderer;

 class RenderReleaseRunnable implements Runnable {
  final CameraRenderer renderer;
  final FilterRenderer filterRenderer;

  RenderReleaseRunnable(CameraRenderer renderer, FilterRenderer filterRenderer) {
    this.renderer = renderer;
    this.filterRenderer = filterRenderer;
  }

  @Override
  public void run() {
    filterRenderer.release();
  }
}
