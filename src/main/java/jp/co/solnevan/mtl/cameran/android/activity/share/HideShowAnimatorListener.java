package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.view.View;

/**
 * Like ShowHideAnimatorListener, but showView is made visible at the start and brought to the
 * front only at the end, when hideView is hidden.
 */
class HideShowAnimatorListener implements com.g.a.b {

    final SnsShareActivity activity;
    final View showView;
    final View hideView;

    HideShowAnimatorListener(SnsShareActivity activity, View showView, View hideView) {
        this.activity = activity;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void c(com.g.a.a_2 animation) {
    }

    @Override
    public void b(com.g.a.a_2 animation) {
        showView.bringToFront();
        hideView.setVisibility(View.GONE);
    }

    @Override
    public void d(com.g.a.a_2 animation) {
    }

    @Override
    public void a(com.g.a.a_2 animation) {
        showView.setVisibility(View.VISIBLE);
    }

}
