/*
 * Delivers the up position on the GL thread, only when a filter is still active at the time it
 * runs.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class TouchUpRunnable implements Runnable {
  final RenderView view;
  final float upX, upY;

  TouchUpRunnable(RenderView view, float upX, float upY) {
    this.view = view;
    this.upX = upX;
    this.upY = upY;
  }

  @Override
  public void run() {
    if (view.renderer.filterActive) {
      view.renderer.handleActionUp(upX, upY);
    }
  }
}
