/*
 * Button that tints its background with the colour the pressed selector gives for the current
 * drawable state, each time that state changes. SRC_ATOP keeps the background's own transparency.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;

public class StateColorChangeButton extends Button{

	public StateColorChangeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StateColorChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateColorChangeButton(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable bgImage = getBackground();
		// Without a background there is nothing to tint.
		if(bgImage != null){
			ColorStateList colorList = (ColorStateList)getResources().getColorStateList(R.drawable.selector_pressed_color);
			// States with no entry in the selector give 0, a fully transparent tint.
			int color = colorList.getColorForState(getDrawableState(), 0);
			getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			invalidate();			
		}
	}
}
