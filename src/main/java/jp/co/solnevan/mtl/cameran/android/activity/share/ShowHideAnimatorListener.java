package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.view.View;

/**
 * Animator listener that hides hideView when the animation ends and shows showView, brought to the
 * front, when it starts.
 */
class ShowHideAnimatorListener implements com.g.a.b {

    final SnsShareActivity activity;
    final View showView;
    final View hideView;

    ShowHideAnimatorListener(SnsShareActivity activity, View showView, View hideView) {
        this.activity = activity;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void c(com.g.a.a_2 animation) {
    }

    @Override
    public void b(com.g.a.a_2 animation) {
        hideView.setVisibility(View.GONE);
    }

    @Override
    public void d(com.g.a.a_2 animation) {
    }

    /**
     * Raising showView before it becomes visible keeps it drawn above hideView during the
     * animation.
     */
    @Override
    public void a(com.g.a.a_2 animation) {
        showView.bringToFront();
        showView.setVisibility(View.VISIBLE);
    }

}
