/*
 * Measures an ImageView so its size follows a width:height ratio read from layout attributes; the
 * dimension the parent fixes exactly decides the other, and when neither is fixed exactly,
 * measuring throws.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.StyleableIds;

/**
 * ImageView that keeps a fixed aspect ratio: the dimension measured EXACTLY
 * decides the other one from the configured ratio.
 */
public final class AspectRatioImageView extends ImageView {
    private final int ratioWidth;
    private final int ratioHeight;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // attrs extract
        final TypedArray attrArray = context.obtainStyledAttributes(attrs,
                StyleableIds.AspectRatioImageView
        );
        // Indices 0 and 1 are positions in the StyleableIds.AspectRatioImageView array; a missing
        // attribute defaults to 1, so the default ratio is square.
        ratioWidth = attrArray.getInteger(0, 1);
        ratioHeight = attrArray.getInteger(1, 1);
        attrArray.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int specWidthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int       scaledWidth    = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int       scaledHeight   = MeasureSpec.getSize(heightMeasureSpec);

        if (specWidthMode == MeasureSpec.EXACTLY) {
            // When both dimensions are EXACTLY, both sizes are kept and the ratio is ignored.
            if (specHeightMode != MeasureSpec.EXACTLY) {
                // Float division keeps the fraction before the cast truncates, e.g. width 300 with
                // ratio 4:3 gives 300/4*3 = 225.
                scaledHeight = (int) ((scaledWidth * 1.0f / ratioWidth) * ratioHeight);
            }
        } else if (specHeightMode == MeasureSpec.EXACTLY) {
            scaledWidth = (int) ((scaledHeight * 1.0f / ratioHeight) * ratioWidth);
        } else {
            throw new IllegalStateException("Either width or height must be EXACTLY.");
        }

        // Passing both sizes as EXACTLY keeps ImageView's measuring from changing the computed
        // sizes.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(scaledWidth,  MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
        );
    }
}
