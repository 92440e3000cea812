/*
 * LinearLayout that recolors its background whenever its drawable state changes. It uses the color
 * that the selector_pressed_color state list returns for the current state.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * 状態に応じて背景色を変化させるLinearLayout
 *
 */
public class StateColorChangeLinearLayout extends LinearLayout {

    public StateColorChangeLinearLayout(Context context) {
        super(context);
    }

    public StateColorChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * LinearLayout's three-argument constructor exists only from Honeycomb on, and this annotation
     * tells lint so.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public StateColorChangeLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Returns 0, which is fully transparent, when no state in the list matches.
        int mColor = getResources().getColorStateList(R.drawable.selector_pressed_color).getColorForState(getDrawableState(), 0);
        Drawable background = getBackground();
        // An image or shaped background keeps its form and alpha and is only tinted through
        // SRC_ATOP. A missing or flat-color background is replaced by a ColorDrawable instead, so
        // later state changes also take the else branch.
        if (background != null && !(background instanceof ColorDrawable)) {
            background.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            setBackgroundColor(mColor);
        }
        invalidate();
    }

}
