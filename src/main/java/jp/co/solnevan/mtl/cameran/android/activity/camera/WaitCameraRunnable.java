/*
 * Polls activity.shakeCount every 100 ms, for at most 50 checks (about 5 seconds). It posts
 * ProceedRunnable to the handler once the count exceeds 30, and FallbackRunnable otherwise.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.os.Handler;

/**
 * shakeCount が 30 を超えるまで最大 5 秒待つ Runnable。
 */
class WaitCameraRunnable implements Runnable {
    final CameraActivity activity;
    final Handler handler;
    
	WaitCameraRunnable(CameraActivity activity, Handler handler) {
	    this.activity = activity;
		this.handler = handler;
	}

	@Override
    public void run() {
		boolean ready = false;
		for (int i = 0; i < 50; i ++) {
			try {
				// Strictly greater, so a count of exactly 30 is not enough.
				if (activity.shakeCount > 30) {
					ready = true;

					break;
				} else {
					// An interrupt is swallowed, and the loop moves on to its next check.
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				/* do nothing */
			}
		}

		if (ready) {
		    ProceedRunnable ui = new ProceedRunnable(this);
            handler.post(ui);
        } else {
            FallbackRunnable ui = new FallbackRunnable(this);
            handler.post(ui);
		}
    }
}
