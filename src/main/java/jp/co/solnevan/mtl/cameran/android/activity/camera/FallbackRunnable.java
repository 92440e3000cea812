/*
 * Posted by WaitCameraRunnable when shakeCount never exceeded 30 within its wait; it re-enables
 * the controls without taking a picture.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * WaitCameraRunnable が ready=false の場合。
 */
class FallbackRunnable implements Runnable {
    final WaitCameraRunnable outer;
    
    FallbackRunnable(WaitCameraRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.setControlsEnabled(true);
    }
}
