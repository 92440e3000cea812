/*
 * Runs on the UI thread for one countdown tick: it shows the given digit drawable, starts the
 * activity's shared fade-out animation, and attaches a TickAnimationListener that hides the view
 * again.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;

/**
 * UI Thread でカウント済みの数字を表示する Runnable。
 */
class CountdownTickRunnable implements Runnable {
    final CountdownRunnable outer;
    final int resId;
    
    CountdownTickRunnable(CountdownRunnable outer, int resId) {
        this.outer = outer;
        this.resId = resId;
    }

    @Override
    public void run() {
        outer.activity.countdownView.setImageResource(resId);
        outer.activity.countdownView.setVisibility(View.VISIBLE);
        outer.activity.countdownView.startAnimation(outer.activity.fadeOutAnimation);
        // setAnimationListener replaces any earlier listener on the shared fadeOutAnimation, so
        // only the latest tick's listener is active.
        outer.activity.fadeOutAnimation.setAnimationListener(new TickAnimationListener(this));
    }
}
