/*
 * Layout parameters read with TransformableViewPager's attribute set. They carry a decor flag and
 * a gravity, plus package-private bookkeeping (weight, position, childIndex, needsMeasure) that
 * other classes in this package read and write.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layoutパラメータ
 */
public class DecorLayoutParams extends ViewGroup.LayoutParams {

    public boolean isDecor;

    public int gravity;

    float weight = 0.f;

    int position;

    int childIndex;

    boolean needsMeasure;

    public DecorLayoutParams() {
        // Params created in code fill the parent in both directions and leave gravity at 0.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     *
     * @param context context
     * @param attrs attr set
     */
    public DecorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, TransformableViewPager.LAYOUT_ATTRS);
        // Gravity comes from index 0 of LAYOUT_ATTRS and defaults to TOP when the attribute is
        // absent. Recycling the TypedArray afterwards is required by the framework.
        gravity = array.getInteger(0, Gravity.TOP);
        array.recycle();
    }
}
