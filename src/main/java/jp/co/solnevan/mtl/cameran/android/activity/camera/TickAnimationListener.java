/*
 * Animation listener for a countdown tick. When the fade-out ends it sets the countdown view to
 * INVISIBLE, which keeps its layout space, reaching the view through CountdownTickRunnable and its
 * CountdownRunnable. Start and repeat callbacks do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;
import android.view.animation.Animation;

class TickAnimationListener implements Animation.AnimationListener {
    final CountdownTickRunnable outer;
    
    TickAnimationListener(CountdownTickRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        outer.outer.activity.countdownView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
