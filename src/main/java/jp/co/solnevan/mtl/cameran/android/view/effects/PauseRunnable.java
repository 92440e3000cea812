/*
 * Runs the renderer's pause hook on the GL thread before RenderView pauses that thread.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class PauseRunnable implements Runnable {
  final RenderView view;

  PauseRunnable(RenderView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.renderer.onActivityPause();
  }
}
