/*
 * Replaces the standard seek bar touch handling with relative dragging. Each move adds the
 * finger's horizontal distance, scaled to the range and divided by stepRatio, to a float progress,
 * then clamps it, may snap it to the middle, and passes the truncated value to setProgress.
 * Outside code should set progress through setProgressAndResetLocalValue so that drags resume from
 * that value.
 */
package jp.co.solnevan.mtl.cameran.android.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CameranSeekBar extends BaseSeekBar {
    /**
     * Taken from getMax once at construction; later setMax calls do not change the drag scale or
     * the clamp limit.
     */
    private int maxValue;
    private float progressValue;
    /**
     * x of the previous event, truncated to whole pixels; each move adds only the distance
     * travelled since then.
     */
    private float touchStartX;
    private float touchStartProgress;

    private OnSeekBarChangeListener changeListener;

    private float stepRatio = 2.0f;

    /**
     * Constructor.
     */
    public CameranSeekBar(Context context) {
        super(context);
        initMaxValue();
    }

    /**
     * for xml layout.
     */
    public CameranSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxValue();
    }

    public CameranSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMaxValue();
    }

    private void initMaxValue() {
        maxValue = getMax();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( !isEnabled() ) {
            return false;
        }

        float xValue = 0;
        switch( event.getAction() ) {
        case MotionEvent.ACTION_DOWN:
            touchStartProgress = progressValue;
            touchStartX = (int) event.getX();
            this.setSelected(true);
            this.setPressed(true);
            if( changeListener != null ) {
                changeListener.onStartTrackingTouch(this);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            xValue = event.getX();
            // Example: max 200, width 400, a 40 px move and stepRatio 2 add 40*200/400/2 = 10; a
            // larger stepRatio slows the thumb.
            float addPoint = (1.0f) * ((xValue - touchStartX) * maxValue / this.getWidth()) / stepRatio;
            progressValue = progressValue + addPoint;

            // behavior take it from outside of the range.
            if( progressValue <= 0 ) {
                progressValue = 0;
            }
            if( progressValue >= maxValue ) {
                progressValue = maxValue;
            }

            // snap to the center value when crossing it
            // TODO SnapPointは定数として外に出したい
            if( getMax() == 200 ) {
                // Only for a 200 range: when the drag began on the other side of 100 and now lands
                // within 10 of it, e.g. start 80 and now 104.5, progress is pinned to 100.
                if( (touchStartProgress < 100.0f && progressValue > 100.0f && progressValue < 110.0f)
                        || (touchStartProgress > 100.0f && progressValue < 100.0f && progressValue > 90.0f) ) {
                    progressValue = 100.0f;
                }
            }

            setProgress((int) progressValue);
            onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
            touchStartX = (int) xValue;
            if( changeListener != null ) {
                changeListener.onStartTrackingTouch(this);
            }
            break;

        case MotionEvent.ACTION_UP:
            this.setSelected(false);
            this.setPressed(false);
            if( changeListener != null ) {
                changeListener.onStopTrackingTouch(this);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if( changeListener != null ) {
                changeListener.onStopTrackingTouch(this);
            }
            break;

        default:
            break;
        }

        // Consumes every event when enabled; super.onTouchEvent is never called, so the standard
        // tap-to-position behavior does not run.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        changeListener = l;
    }

    /**
     * Also syncs the float copy; setProgress alone would make the next drag continue from the old
     * value.
     */
    public synchronized void setProgressAndResetLocalValue(int progress) {
        setProgress(progress);
        progressValue = progress;
    }

    public void setmStepRatio(float ratio) {
        stepRatio = ratio;
    }
}
