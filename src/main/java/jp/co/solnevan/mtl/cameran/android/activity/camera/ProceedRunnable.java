/*
 * Posted by WaitCameraRunnable once shakeCount exceeded 30; it takes the picture through the
 * activity's takePictureAfterFocus.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * WaitCameraRunnable が ready=true の場合。
 */
class ProceedRunnable implements Runnable {
    final WaitCameraRunnable outer;
    
    ProceedRunnable(WaitCameraRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.takePictureAfterFocus();
    }
}
