/*
 * Decides whether a fling on SwipeGestureFrameLayout is a horizontal swipe, and if that side is
 * enabled, calls the layout's listener. A rightward fling calls onDragEnd and a leftward one calls
 * onDragStart. Vertical motion is ignored, because only the X distance and X velocity are tested.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

/**
 * 横スワイプ用のジェスチャーリスナー
 */
final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeGestureFrameLayout swipeLayout;
    
    // いずれもデフォルト値
    private int swipeThreshold = 100;

    private int swipeVelocityThreshold = 100;
    
    public SwipeGestureListener(SwipeGestureFrameLayout layout, Context context) {
        this.swipeLayout = layout;
        // Both limits become 100 dp converted to pixels for this context, replacing the field
        // defaults.
        swipeThreshold = DisplayUtils.dpToPx(context, 100);
        swipeVelocityThreshold = DisplayUtils.dpToPx(context, 100);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean result = false;

        try {
            float diffX = e2.getX() - e1.getX();

            Logger.debug(swipeLayout.logTag, "swipe_threshold:" + swipeThreshold);
            Logger.debug(swipeLayout.logTag, "swipe_velocity_threshold:"
                    + swipeVelocityThreshold);
            Logger.debug(swipeLayout.logTag, "diffX:" + diffX);
            Logger.debug(swipeLayout.logTag, "velocityX:" + velocityX);

            // Distance and speed must both strictly exceed their limits. With both limits at 200
            // px, diffX -250 and velocityX -900 pass as a left swipe, while diffX 150 fails
            // however fast it is.
            if (Math.abs(diffX) > swipeThreshold
                    && Math.abs(velocityX) > swipeVelocityThreshold) {
                // Positive diffX means the finger ended to the right of where it started.
                if (diffX > 0) {
                    // right swipe
                    Logger.debug(swipeLayout.logTag, "right");

                    if (swipeLayout.rightEnabled) {
                        // If the side is disabled, result stays false and the fling is not
                        // consumed.
                        swipeLayout.swipeListener.onDragEnd();
                        result = true;
                    }

                } else {
                    // left swipe
                    Logger.debug(swipeLayout.logTag, "left");

                    if (swipeLayout.leftEnabled) {
                        swipeLayout.swipeListener.onDragStart();
                        result = true;
                    }

                }
            }
        } catch (Exception exception) {
            // Any exception thrown while reading the events or calling the listener is printed,
            // and the fling is reported as unhandled.
            exception.printStackTrace();
            result = false;
        }
        return result;
    }
}
