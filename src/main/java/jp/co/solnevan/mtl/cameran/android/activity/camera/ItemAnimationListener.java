/*
 * Animation listener that, when the animation ends, applies the grid setting stored in the item to
 * the activity and then hides the ImageView; start and repeat do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

/**
 * ImageView のアニメーション終了後、グリッド表示を反映して非表示にするリスナー
 */
class ItemAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;
    final UserInfoManager item;
    final ImageView view;
    
    ItemAnimationListener(CameraActivity activity, UserInfoManager item,
            ImageView view) {
        this.activity = activity;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // グリッド表示を反映
        activity.toggleGrid(item.isCameraMenuGrid());

        // Hidden only after toggleGrid has run, so the grid state is applied before the view
        // disappears.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) { }
}
