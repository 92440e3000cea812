/*
 * Tells the renderer on the GL thread that the gesture was cancelled, which ends its touching
 * state.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class TouchCancelRunnable implements Runnable {
  final RenderView view;

  TouchCancelRunnable(RenderView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.renderer.handleActionCancel();
  }
}
