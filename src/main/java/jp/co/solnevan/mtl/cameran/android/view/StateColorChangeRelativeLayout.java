/*
 * RelativeLayout that tints or replaces its background with the color that selector_pressed_color
 * gives for its current drawable state, each time that state changes.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * 状態に応じて背景色を変化させるRelativeLayout
 *
 */
public class StateColorChangeRelativeLayout extends RelativeLayout {

    public StateColorChangeRelativeLayout(Context context) {
        super(context);
    }

    public StateColorChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateColorChangeRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // When no entry matches the current state, the fallback color is 0, which is transparent.
        int mColor = getResources().getColorStateList(R.drawable.selector_pressed_color).getColorForState(getDrawableState(), 0);
        Drawable background = getBackground();
        // A non-color drawable keeps its shape and only has its pixels tinted. A null or
        // flat-color background becomes a plain ColorDrawable of the new color.
        if (background != null && !(background instanceof ColorDrawable)) {
            background.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            setBackgroundColor(mColor);
        }
        // Requests a redraw so the new tint or color appears immediately.
        invalidate();
    }

}
