/*
 * Passes every pointer's coordinates from a pointer-down event to the renderer on the GL thread,
 * using arrays RenderView copied for it.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class PointerDownRunnable implements Runnable {
  final RenderView view;
  final float[] downX;
  final float[] downY;

  PointerDownRunnable(RenderView view, float[] downX, float[] downY) {
    this.view = view;
    this.downX = downX;
    this.downY = downY;
  }

  @Override
  public void run() {
    view.renderer.handleActionPointerDown(downX, downY);
  }
}
