/*
 * Retries loading an image for a WebImageView: waits one second on whatever thread runs it, then
 * calls startLoad again. An interrupted sleep is ignored and the load still starts. A failed load
 * is only logged, and only when debug logging is on.
 */
package calvizo.core.view;

import android.util.Log;

import calvizo.core.http.DebugLog;

/**
 * 图片加载重试
 */
class ImageLoadRetry implements Runnable {
    final WebImageView view;

    ImageLoadRetry(WebImageView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        try {
            this.view.startLoad();
        } catch (Exception e2) {
            if (DebugLog.isDebug()) {
                Log.w("r2core", "show image retry error", e2);
            }
        }
    }
}
