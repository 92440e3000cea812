/*
 * A RelativeLayout that guesses whether the on-screen keyboard is up by comparing each measured
 * height with the largest height given through setMaxHeight. Once both a max height and a listener
 * are set, every measure pass reports to the listener, even when the result has not changed.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import calvizo.core.http.DisplayUtils;

@SuppressLint("DrawAllocation")
public class DetectableSoftKeyRelativeLayout extends RelativeLayout {
    private SoftKeyListener listener;
    private int maxHeight = -1;

    public DetectableSoftKeyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.maxHeight != -1 && this.listener != null) {
            int threshold = DisplayUtils.dpToPx(getContext(), 60);
            // The keyboard counts as shown only when the height falls more than 60dp below the
            // stored maximum, so small changes in height report false.
            boolean isSoftKeyShown = (this.maxHeight != height && this.maxHeight - height > threshold);
            this.listener.onSoftKeyVisibilityChanged(isSoftKeyShown);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(SoftKeyListener listener) {
        this.listener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        // The stored maximum can only grow, so a smaller height passed in while the keyboard is up
        // cannot lower the baseline.
        if (maxHeight > this.maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
}
