/*
 * Re-enables the activity's controls when run, so they become clickable again.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * コントロールの状態設定を行う Runnable。
 */
class SetStateRunnable implements Runnable {
    final CameraActivity activity;
    
    SetStateRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // クリックできるように
        activity.setControlsEnabled(true);
    }
}
