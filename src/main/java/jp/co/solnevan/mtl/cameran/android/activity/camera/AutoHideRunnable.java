/*
 * Runnable that hides the guide popup through the activity only when at least 4000 ms have passed
 * since activity.timestamp, which PopupPositionRunnable sets when it shows the popup.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * 自動でガイドのポップアップを閉じる用の Runnable。
 */
class AutoHideRunnable implements Runnable {
    final CameraActivity activity;
    
    AutoHideRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // ４秒たってたら強制で隠す
        if (System.currentTimeMillis() - activity.timestamp >= 4000) {
            activity.dismissGuidePopup();
        }
    }
}
