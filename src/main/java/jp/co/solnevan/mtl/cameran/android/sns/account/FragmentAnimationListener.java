/*
 * Keeps the fragment's keepAlive flag raised for the length of an animation: it is set when the
 * animation starts, cleared when it ends, and untouched by repeats.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.animation.Animation;

/**
 * Fragment用アニメーションリスナー
 */
class FragmentAnimationListener implements Animation.AnimationListener {

    final CommonFragment fragment;

    FragmentAnimationListener(CommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.keepAlive = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Only this callback clears the flag, so it stays true across repeats until the end
        // callback fires.
        fragment.keepAlive = false;
    }
}
