/*
 * At the end of the thumbnail animation, hides wakuImage, shows the frame view inside the row the
 * adapter stored as thumbView, and copies currentPosition into scrollPosition.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.cameran.android.R;

class FilterAnimationListener implements Animation.AnimationListener {

    final FilterActivity activity;
    FilterAnimationListener(FilterActivity activity) { this.activity = activity; }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.wakuImage.setVisibility(View.INVISIBLE);
        activity.thumbView.findViewById(R.id.filter_thumb_waku).setVisibility(View.VISIBLE);
        // The adapter shows a row's frame only when scrollPosition equals its position, so this
        // moves the frame on the next getView.
        activity.scrollPosition = activity.currentPosition;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
    @Override
    public void onAnimationStart(Animation animation) { }
}
