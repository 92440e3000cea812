/*
 * Animation listener for the lower shutter half. Only the start callback does anything: it makes
 * the bottom image visible as the closing animation begins.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * シャッター下部が閉じるアニメーションのリスナー
 */
class ShutterBottomCloseListener implements Animation.AnimationListener {

    /**
     * Held so the shutter view can be looked up when the animation starts.
     */
    final CameraActivity activity;

    ShutterBottomCloseListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) {
        // シャッター下部の画像を表示する(上部は ShutterAnimationListener が表示する)
        activity.findViewById(R.id.camera_shutter_bottom_image).setVisibility(View.VISIBLE);
    }
}
