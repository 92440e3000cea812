/*
 * Clears the activity's captureBusy flag when run.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * 撮影フラグのリセットを行う Runnable。
 */
class ResetFlagRunnable implements Runnable {
    final CameraActivity activity;
    
    ResetFlagRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // 撮影中フラグを FALSE に
        activity.captureBusy = false;

    }
}
