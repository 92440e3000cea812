/*
 * Polls activity.capturedBitmap every 10 ms, for at most 1000 checks, while restarting is false.
 * As soon as the bitmap is set, it posts a PreviewStartRunnable to the handler. If restarting
 * becomes true or the limit is reached, it stops without posting anything.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * プレビュー待ちの Runnable。
 */
class PreviewWaitRunnable implements Runnable {
    final ShutterAnimationListener shutterListener;
    /**
     * Created by ShutterAnimationListener on the thread that ended the animation, so the posted
     * PreviewStartRunnable runs there.
     */
    final Handler  handler;
    
    PreviewWaitRunnable(ShutterAnimationListener shutterListener, Handler handler) {
        this.shutterListener = shutterListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int i = 0; !shutterListener.activity.restarting; i ++) {
            // With 10 ms sleeps, 1000 checks bound the wait to roughly 10 seconds.
            if (i >= 1000) break;
            try {
                if (shutterListener.activity.capturedBitmap != null) {
                    PreviewStartRunnable ui = new PreviewStartRunnable(this);
                    handler.post(ui);
                    break;
                } else {
                    Logger.debug(CameraActivity.TAG, "sleep zzz");
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }
}
