/*
 * Delivers a move's pointer arrays to the renderer on the GL thread, which draws reversed and
 * requests a frame.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class TouchMoveRunnable implements Runnable {
  final RenderView view;
  final float[] xs;
  final float[] ys;

  TouchMoveRunnable(RenderView view, float[] downX, float[] downY) {
    this.view = view;
    this.xs = downX;
    this.ys = downY;
  }

  @Override
  public void run() {
    view.renderer.handleActionPointerMove(xs, ys);
  }
}
