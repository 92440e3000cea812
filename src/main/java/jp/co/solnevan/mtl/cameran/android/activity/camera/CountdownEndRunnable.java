/*
 * Posted to the shutter handler by CountdownRunnable when the countdown reaches zero; it hides the
 * countdown view, then starts capture on the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;

/**
 * UI Thread で カウントダウン終了を実行する Runnable。
 */
class CountdownEndRunnable implements Runnable {
    final CountdownRunnable outer;
    
    CountdownEndRunnable(CountdownRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.countdownView.setVisibility(View.INVISIBLE);
        outer.activity.startCapture();
    }
}
