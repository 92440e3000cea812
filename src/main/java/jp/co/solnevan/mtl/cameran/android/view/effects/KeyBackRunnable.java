/*
 * Runs the renderer's back-key hook on the GL thread after RenderView queues it for Back or Menu.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class KeyBackRunnable implements Runnable {
  final RenderView view;

  KeyBackRunnable(RenderView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.renderer.onKeyBack();
  }
}
