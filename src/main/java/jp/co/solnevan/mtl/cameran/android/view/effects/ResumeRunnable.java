/*
 * Runs the renderer's resume hook on the GL thread once RenderView has resumed it.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

class ResumeRunnable implements Runnable {
  final RenderView view;

  ResumeRunnable(RenderView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.renderer.onActivityResume();
  }
}
