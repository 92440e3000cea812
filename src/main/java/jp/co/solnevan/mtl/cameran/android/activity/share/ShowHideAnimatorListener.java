/*
 * Animator listener that raises showView above its siblings and makes it visible as soon as the
 * animation starts, then sets hideView to GONE at the end. Cancel and repeat do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.view.View;

class ShowHideAnimatorListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final SnsShareActivity activity;
    final View showView;
    final View hideView;

    ShowHideAnimatorListener(SnsShareActivity activity, View showView, View hideView) {
        this.activity = activity;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        hideView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
        // Raising it at the start keeps showView on top for the whole animation, unlike
        // HideShowAnimatorListener, which raises it at the end.
        showView.bringToFront();
        showView.setVisibility(View.VISIBLE);
    }

}
