/*
 * Delivers the first pointer's down position to the renderer on the GL thread, where it may anchor
 * the tone curve.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class TouchDownRunnable implements Runnable {
  final RenderView view;
  final float x, y;

  TouchDownRunnable(RenderView view, float x, float y) {
    this.view = view;
    this.x = x;
    this.y = y;
  }

  @Override
  public void run() {
    view.renderer.handleActionDown(x, y);
  }
}
