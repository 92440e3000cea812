/*
 * Holds a point with its brightness difference and works out an overlay alpha from it once, in the
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

/**
 * XY座標・輝度差と2枚画像重畳処理時のアルファ値を保持します。
 */
public final class PointValue {
    public int x;
    public int y;
    public int diffBrightness;
    private int alpha;

    public PointValue(final int x, final int y, final int diffBrightness) {
        this.x = x;
        this.y = y;
        this.diffBrightness = diffBrightness;

		final float gainAlpha = 0.80F;
		final float baseAlpha = 0.20F;

		// diffBrightness 0 gives 0.2, which is alpha 51, and 5 gives 1.0, which is alpha 255; the
		// result is not clamped.
		final float alphaF = (diffBrightness * gainAlpha / 5.00F) + baseAlpha;

		alpha = (int) (alphaF * 255.0F);
    }

    public int getCrossImageAlpha() {
        return alpha;
    }
}
