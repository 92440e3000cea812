/*
 * Eases animations with (t-1)^5+1, rising fast and then settling; an input of 0.5 gives 0.96875.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.animation.Interpolator;

/**
 * EaseOutQuint補間
 *
 */
final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float delta) {
        float t = delta-1.0f;
        return t * t * t * t * t + 1;
    }
}
