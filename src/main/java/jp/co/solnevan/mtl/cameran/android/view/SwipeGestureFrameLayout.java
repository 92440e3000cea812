/*
 * FrameLayout that watches touches headed for its children for horizontal flings and reports them
 * to a registered GestureListener. Each constructor wires a GestureDetector to a
 * SwipeGestureListener, which reads this layout's flags and listener directly. setSwipeEnabled
 * decides which directions count, and nothing is detected until setSwipeListener has been called.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import jp.co.solnevan.mtl.cameran.android.view.listener2.GestureListener;

public class SwipeGestureFrameLayout extends FrameLayout {
    
    public final String logTag = SwipeGestureFrameLayout.class.getSimpleName();
    
    /**
     * Both flags start false, so no swipe is reported until setSwipeEnabled turns a side on.
     */
    boolean leftEnabled;
    boolean rightEnabled;
    /**
     * Read directly by SwipeGestureListener, which calls onDragEnd for right swipes and
     * onDragStart for left swipes.
     */
    GestureListener swipeListener;
    private GestureDetector gestureDetector;
    
    //// ------------------------------------------------------------------
    //// コンストラクタ
    //// ------------------------------------------------------------------
    public SwipeGestureFrameLayout(Context context) {
        super(context);
        // All three constructors build the same detector, so the swipe thresholds always match the
        // display of the given context.
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, context));
    }

    public SwipeGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, context));
    }

    public SwipeGestureFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, context));
    }
    
    
    public void setSwipeEnabled(boolean leftEnabled, boolean rightEnabled) {
        this.leftEnabled = leftEnabled;
        this.rightEnabled = rightEnabled;
    }
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener set, touches pass straight to the children. Otherwise a true result
        // from the detector intercepts the gesture for this layout.
        return swipeListener != null ? gestureDetector.onTouchEvent(ev) : false;
    }   

    /**
     * 横スワイプ時のコールバックを登録する
     */
    public void setSwipeListener(GestureListener listener) {
        // A null listener switches interception off again.
        this.swipeListener = listener;
    }

}
