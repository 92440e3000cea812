/*
 * Animator listener that makes showView visible when an animation starts. When it ends, the
 * listener raises showView above its siblings and removes hideView from layout with GONE. Cancel
 * and repeat do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.view.View;

class HideShowAnimatorListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final SnsShareActivity activity;
    final View showView;
    final View hideView;

    HideShowAnimatorListener(SnsShareActivity activity, View showView, View hideView) {
        this.activity = activity;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // Unlike ShowHideAnimatorListener, this raises the view only at the end, so its stacking
        // order stays unchanged while the animation runs.
        showView.bringToFront();
        hideView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
        showView.setVisibility(View.VISIBLE);
    }

}
