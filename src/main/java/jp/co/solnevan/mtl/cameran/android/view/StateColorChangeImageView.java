/*
 * Image view that tints its image with the colour the pressed selector gives for the current
 * drawable state, each time that state changes. The filter is set on the view itself, so no null
 * drawable check is needed.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.R;

public class StateColorChangeImageView extends ImageView{

	public StateColorChangeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StateColorChangeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateColorChangeImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		ColorStateList colorList = (ColorStateList)getResources().getColorStateList(R.drawable.selector_pressed_color);
		// States with no entry in the selector give 0, a fully transparent tint.
		int color = colorList.getColorForState(getDrawableState(), 0);
		setColorFilter(color);
		invalidate();
	}

}
