/*
 * Listener for the shutter animation. At the start it hides the grid and shows the shutter top
 * image. At the end it starts a thread that runs PreviewWaitRunnable, which posts back through a
 * Handler created here once the captured bitmap exists.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * シャッターのアニメーションリスナー
 */
class ShutterAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;
    
    ShutterAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // A no-argument Handler binds to the looper of the calling thread, so later posts from the
        // worker land on the thread that ended the animation.
        Handler h = new Handler();
        PreviewWaitRunnable r = new PreviewWaitRunnable(this, h);
        // Polling runs on a separate thread, so its sleeps do not block this one.
        new Thread(r).start();

    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) {
        
        // 撮影時はグリッドを消す
        activity.toggleGrid(false);
        
        // シャッター上部の画像を表示する
        activity.findViewById(R.id.camera_shutter_top_image).setVisibility(View.VISIBLE);
    }
}
