/*
 * TextView that recolors its background from the selector_pressed_color state list each time its
 * drawable state changes. Image backgrounds are tinted, and others are replaced by a flat color.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * 状態に応じて背景色を変化させるTextView
 *
 */
public class StateColorChangeTextView extends TextView {

    public StateColorChangeTextView(Context context) {
        super(context);
    }

    public StateColorChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateColorChangeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Looks up the color for the current drawable state, using 0 (transparent) as the
        // fallback.
        int mColor = getResources().getColorStateList(R.drawable.selector_pressed_color).getColorForState(getDrawableState(), 0);
        Drawable background = getBackground();
        // SRC_ATOP tinting preserves an image background's alpha. A null or ColorDrawable
        // background is swapped for a ColorDrawable, which keeps later calls on this branch.
        if(background != null && !(background instanceof ColorDrawable)) {
            background.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            setBackgroundColor(mColor);
        }
        invalidate();
    }

}
