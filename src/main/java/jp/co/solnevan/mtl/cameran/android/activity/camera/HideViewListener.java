/*
 * Animation listener that only hides one ImageView when its animation ends; start and repeat
 * callbacks do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * ImageView のアニメーション終了後、隠すだけのリスナー
 */
class HideViewListener implements Animation.AnimationListener {
    final CameraActivity activity;
    final ImageView view;
    
    HideViewListener(CameraActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) { }
}
