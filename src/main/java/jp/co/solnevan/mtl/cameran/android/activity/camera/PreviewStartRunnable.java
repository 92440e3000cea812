/*
 * Posted by PreviewWaitRunnable once a captured bitmap exists. It reads the activity's
 * capturedBitmap at run time and hands it to editCapturedImage.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * プレビュー開始の UIRunnable。
 */
class PreviewStartRunnable implements Runnable {
    final PreviewWaitRunnable waitRunnable;
    
    PreviewStartRunnable(PreviewWaitRunnable waitRunnable) {
        this.waitRunnable = waitRunnable;
    }

    @Override
    public void run() {
        waitRunnable.shutterListener.activity.editCapturedImage(waitRunnable.shutterListener.activity.capturedBitmap);
    }
}
