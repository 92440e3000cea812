/*
 * ImageView that lets the user pan, pinch-zoom and double-tap-zoom its image through one Matrix
 * applied with setImageMatrix. onMeasure fits the bitmap into the view and records the fit ratio
 * as the first double-tap scale along with the fitted size; onTouchEvent turns gestures into
 * translations and scales; constrainMatrix clamps scale and position after each change. An
 * InertiaTask posted on handler every interval milliseconds, while the window is visible, keeps
 * moving the image by a decaying velocity after release. Only bitmaps given to setImageBitmap are
 * fitted, since onMeasure reads the stored bitmap.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.StyleableIds;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.DONUT)
public class ZoomImageView extends ImageView {
    /**
     * Non-null while the inertia loop should run; InertiaTask checks it before and after each
     * step, so setting it to null stops the loop at its next tick.
     */
    Handler handler = null;
    private final Matrix matrix = new Matrix();
    private float previousSpacing;
    private final PointF midPoint = new PointF();
    /**
     * Running product of pinch ratios, updated only by pinch moves; constrainMatrix reads the
     * scale from the matrix instead.
     */
    private float currentScale = 1;
    private final PointF lastTouch = new PointF();
    /**
     * Last per-move displacement in pixels; the inertia loop keeps applying it, multiplied by
     * friction each tick.
     */
    private PointF velocity = new PointF();
    /**
     * Fraction of velocity kept per inertia tick; 0.8 keeps 80 percent.
     */
    private float friction = 0.8f;
    /**
     * Milliseconds between inertia ticks, also the delay before the first one.
     */
    int interval = 20;
    /**
     * Scale limits enforced by constrainMatrix; onMeasure widens them to include the fit ratio.
     */
    private float minScale = 1.0f;
    private float maxScale = 5.0f;

    /**
     * MotionEvent getX(int) and getY(int) found by reflection; when null, pointer reads fall back
     * to the primary pointer's coordinates.
     */
    private Method getXMethod;
    private Method getYMethod;

    private int touchMode = MODE_NONE;
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Absolute matrix scales cycled by double taps; onMeasure overwrites element 0 with the fit
     * ratio, writing into whatever array setDoubleTapScales supplied.
     */
    private float[] doubleTapScales = {
            1.0f, 2.0f, 3.0f
    };
    private int tapCount = 0;
    /**
     * Largest gap in milliseconds between two ACTION_DOWN events for the second to count as a
     * double tap.
     */
    private long doubleTapInterval = 250;

    private long lastTapTime = 0;

    /**
     * Kept by setImageBitmap so onMeasure can compute the fit; imageWidth and imageHeight hold the
     * fitted size and stay 0 until a fit is computed.
     */
    private Bitmap bitmap;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public ZoomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ZoomImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Distance between the first two pointers, e.g. pointers at (0,0) and (60,80) give 100.
     * Without the reflected methods both reads return the primary pointer, the spacing is 0 and
     * pinch zoom never starts.
     */
    private float pointerSpacing(final MotionEvent event) {
        float x = getPointerX(event, 0) - getPointerX(event, 1);
        float y = getPointerY(event, 0) - getPointerY(event, 1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private float getPointerX(final MotionEvent event, final int pointerIndex) {
        if (getXMethod != null) {
            try {
                Float r = (Float) getXMethod.invoke(event, pointerIndex);
                return r.floatValue();
            } catch (Exception e) {
                // fall back to the primary pointer
            }
        }
        return event.getX();
    }

    /**
     * Posts the first InertiaTask only when no handler exists; new Handler() binds to the calling
     * thread's Looper, so every tick runs on that thread.
     */
    private void startInertia() {
        if (handler == null) {
            Runnable runner = new InertiaTask(this);
            handler = new Handler();
            handler.postDelayed(runner, interval);
        }
    }

    /**
     * Writes the average of the first two pointer positions into output rather than returning it,
     * so callers can fill lastTouch or midPoint in place.
     */
    private void computeMidpoint(final PointF output, final MotionEvent event) {
        float x = getPointerX(event, 0) + getPointerX(event, 1);
        float y = getPointerY(event, 0) + getPointerY(event, 1);
        output.set(x / 2, y / 2);
    }

    /**
     * ScaleType.MATRIX is needed for setImageMatrix to take effect. Each setting prefers the
     * styled attribute from StyleableIds.ExtendableImageView and otherwise reads a plain attribute
     * with a null namespace; when attrs is null the field defaults stay. On SDK levels above 4 a
     * failed reflective lookup throws IllegalStateException out of the constructor.
     */
    private void readAttributes(final AttributeSet attrs) {
        TypedArray a = null;
        setScaleType(ScaleType.MATRIX);
        if (attrs != null) {
            try {
                a = getContext().obtainStyledAttributes(attrs, StyleableIds.ExtendableImageView);
                if (a.hasValue(0))
                    interval = a.getInt(0, 20);
                else
                    interval = attrs.getAttributeIntValue(null, "interval", 20);

                if (a.hasValue(1))
                    friction = a.getFloat(1, 0.8f);
                else
                    friction = attrs.getAttributeFloatValue(null, "decreaseRatio", 0.8f);

                if (a.hasValue(2))
                    minScale = a.getFloat(2, 1.0f);
                else
                    minScale = attrs.getAttributeFloatValue(null, "minScaleRatio", 1.0f);

                if (a.hasValue(3))
                    maxScale = a.getFloat(3, 5.0f);
                else
                    maxScale = attrs.getAttributeFloatValue(null, "maxScaleRatio", 5.0f);

            } finally {
                if (a != null) a.recycle();
            }
        }
        startInertia();

        // multi-pointer coordinates are looked up by reflection for old API levels
        if (Build.VERSION.SDK_INT > 4) {
            try {
                getXMethod = MotionEvent.class.getMethod("getX", new Class[] {
                    int.class
                });
                getYMethod = MotionEvent.class.getMethod("getY", new Class[] {
                    int.class
                });
            } catch (SecurityException e) {
                throw new IllegalStateException(e);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

    }

    private float getPointerY(final MotionEvent event, final int pointerIndex) {
        if (getYMethod != null) {
            try {
                Float r = (Float) getYMethod.invoke(event, pointerIndex);
                return r.floatValue();
            } catch (Exception e) {
                // fall back to the primary pointer
            }
        }
        return event.getY();
    }

    /**
     * One inertia tick, skipped unless touchMode is MODE_NONE, as an up event sets it. Velocity is
     * damped before it is applied, so with friction 0.8 a release speed of 10 moves 8, 6.4, 5.12
     * and so on, and drops to 0 on the eleventh tick, when 10 × 0.8^11 ≈ 0.86 falls below 1. The
     * matrix is re-constrained on every tick, even at zero velocity.
     */
    final void stepInertia() {
        if (touchMode == MODE_NONE) {
            lastTouch.set(lastTouch.x + velocity.x, lastTouch.y + velocity.y);
            velocity.set(velocity.x * friction, velocity.y * friction);
            if (-1.0f < velocity.x && velocity.x < 1.0f)
                velocity.x = 0;
            if (-1.0f < velocity.y && velocity.y < 1.0f)
                velocity.y = 0;
            matrix.postTranslate(velocity.x, velocity.y);
            constrainMatrix();
            setImageMatrix(matrix);
        }
    }

    // clamps the scale to its limits and keeps the image inside the view bounds
    private void constrainMatrix() {
        // Scale is read from MSCALE_X alone, since every scale this class applies is uniform. When
        // clamping is needed the matrix is rebuilt as a pure scale about the last pinch midpoint,
        // discarding the old translation.
        float[] f = new float[9];
        matrix.getValues(f);
        float transX = f[Matrix.MTRANS_X];
        float transY = f[Matrix.MTRANS_Y];
        float currentScale = f[Matrix.MSCALE_X];
        boolean scaled = false;
        if (currentScale < minScale) {
            currentScale = minScale;
            scaled = true;
        } else if (currentScale > maxScale) {
            currentScale = maxScale;
            scaled = true;
        }
        if (scaled) {
            matrix.setScale(currentScale, currentScale, midPoint.x, midPoint.y);
            matrix.getValues(f);
            transX = f[Matrix.MTRANS_X];
            transY = f[Matrix.MTRANS_Y];
        }
        // Bounds use the fitted image size from onMeasure, or the view size before any fit.
        float calcWidth = 0;
        float calcHeight = 0;
        if (imageWidth != 0) {
            calcWidth = imageWidth;
        } else {
            calcWidth = getWidth();
        }
        if (imageHeight != 0) {
            calcHeight = imageHeight;
        } else {
            calcHeight = getHeight();
        }

        // The matrix scale already includes the fit ratio that the fitted size carries.
        float fitScale = imageWidth != 0 ? doubleTapScales[0] : 1.0f;
        // relScale is the zoom relative to the fit, so right and bottom are the image's far edges
        // in view coordinates.
        float relScale = currentScale / fitScale;
        float bottom = transY + relScale * calcHeight;
        float right = transX + relScale * calcWidth;
        boolean transChanged = false;
        // At exactly the fit scale the image is pinned to the top-left corner; exact comparison
        // matches the value that onMeasure and the wrapping double tap assign.
        if (Float.compare(currentScale, doubleTapScales[0]) == 0) {
            if (transX != 0) {
                transX = 0;
                transChanged = true;
            }
            if (transY != 0) {
                transY = 0;
                transChanged = true;
            }
        } else if (currentScale < doubleTapScales[0]) {
            if (right > calcWidth) {
                transX = (1.0f - relScale) * calcWidth;
                transChanged = true;
            }
            if (transX < 0) {
                transX = 0;
                transChanged = true;
            }
            if (bottom > calcHeight) {
                transY = calcHeight * (1.0f - relScale);
                transChanged = true;
            }
            if (transY < 0) {
                transY = 0;
                transChanged = true;
            }
        } else {
            // Larger than the fit: no gap may show, so a positive offset drops to 0 and a far edge
            // short of the fitted size is moved out to it. With width 400, relScale 2 and transX
            // -500, right is 300, so transX becomes -400.
            if (transX > 0) {
                transX = 0;
                transChanged = true;
            } else if (right < calcWidth) {
                transX = (1.0f - relScale) * calcWidth;
                transChanged = true;
            }
            if (transY > 0) {
                transY = 0;
                transChanged = true;
            } else if (bottom < calcHeight) {
                transY = (1.0f - relScale) * calcHeight;
                transChanged = true;
            }
        }
        if (transChanged) {
            f[Matrix.MTRANS_X] = transX;
            f[Matrix.MTRANS_Y] = transY;
            matrix.setValues(f);
        }
    }

    /**
     * Only drops the reference; the already posted InertiaTask sees null on its next run and stops
     * reposting.
     */
    private void clearHandler() {
        handler = null;
    }

    @Override
    protected void finalize() throws Throwable {
        clearHandler();
        super.finalize();
    }

    /**
     * Each pass with a bitmap recomputes the fit and resets the matrix to it, discarding pan and
     * zoom. The fit is the smaller axis ratio: a 1080 by 1920 view and a 540 by 540 bitmap give
     * min(2.0, 3.56) = 2.0 and a fitted size of 1080 by 1080. A view dimension of 1 or less is
     * ignored, and if both are, nothing changes.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bitmap != null) {
            int height = this.getMeasuredHeight();
            int width = getMeasuredWidth();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float ratio = -1;
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (width > 1 && height > 1) {
                    ratio = (float)width / (float)bitmapWidth;
                    float ratio2 = (float)height / (float)bitmapHeight;
                    if (!(ratio < ratio2)) {
                        ratio = ratio2;
                    }
                } else if (width > 1) {
                    ratio = (float)width / (float)bitmapWidth;
                } else if (height > 1) {
                    ratio = (float)height / (float)bitmapHeight;
                }

                // Limits are only widened here, so constrainMatrix accepts the fit scale.
                if (ratio > 0) {
                    if (ratio < minScale) {
                        minScale = ratio;
                    } else if (ratio > maxScale) {
                        maxScale = ratio;
                    }
                    if (doubleTapScales.length > 0) {
                        doubleTapScales[0] = ratio;
                    }
                    imageWidth = (int) (bitmapWidth * ratio);
                    imageHeight = (int) (bitmapHeight * ratio);
                    matrix.setScale(ratio, ratio);
                    setImageMatrix(matrix);
                }
            }
        }
    }

    /**
     * Every event ends with constrainMatrix and setImageMatrix, except a move with no active
     * gesture, which returns false.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                // A down within doubleTapInterval of the previous one is a double tap: lastTapTime
                // is zeroed so a third quick tap starts a new pair, no pan starts, and tapCount
                // advances through doubleTapScales. With the default three entries, successive
                // double taps give 2.0 then 3.0 about the tap point, then wrap to the fit scale at
                // the top-left.
                if ((currentTime - lastTapTime) < doubleTapInterval) {
                    lastTapTime = 0;
                    tapCount++;
                    if (tapCount >= doubleTapScales.length) {
                        tapCount = 0;
                        float[] f = new float[9];
                        matrix.getValues(f);
                        f[Matrix.MTRANS_X] = 0;
                        f[Matrix.MTRANS_Y] = 0;
                        matrix.setValues(f);
                        float scale = doubleTapScales[tapCount];
                        matrix.setScale(scale, scale);
                    } else {
                        float scale = doubleTapScales[tapCount];
                        matrix.setScale(scale, scale, event.getX(), event.getY());
                    }
                    break;
                }
                // A single tap stops any inertia and starts panning from this point.
                lastTapTime = currentTime;
                velocity.set(0.0f, 0.0f);
                lastTouch.set(event.getX(), event.getY());
                touchMode = MODE_MOVE;
                break;
            // Pinch starts only when the pointers are more than 10 pixels apart; lastTouch becomes
            // their midpoint so the next move translates by the midpoint's shift.
            case MotionEvent.ACTION_POINTER_DOWN:
                previousSpacing = pointerSpacing(event);
                if (previousSpacing > 10f) {
                    computeMidpoint(lastTouch, event);
                    touchMode = MODE_ZOOM;
                } else {
                    lastTouch.set(event.getX(), event.getY());
                }
                break;
            // Lifting any pointer ends the gesture and lets the inertia loop carry on with the
            // last velocity.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                PointF currentTouch = null;
                if (touchMode == MODE_MOVE) {
                    currentTouch = new PointF(event.getX(), event.getY());
                } else if (touchMode == MODE_ZOOM) {
                    currentTouch = new PointF();
                    computeMidpoint(currentTouch, event);
                } else {
                    return false;
                }

                // The image first follows the pointer, or the pinch midpoint, by its shift since
                // the last event; a pinch then scales by the spacing ratio about the new midpoint,
                // so spacing going from 100 to 120 pixels scales by 1.2.
                float x = currentTouch.x - lastTouch.x;
                float y = currentTouch.y - lastTouch.y;
                matrix.postTranslate(x, y);
                if (touchMode == MODE_ZOOM) {
                    float currentSpacing = pointerSpacing(event);
                    computeMidpoint(midPoint, event);
                    float scale = currentSpacing / previousSpacing;
                    float nextScale = currentScale * scale;
                    previousSpacing = currentSpacing;
                    currentScale = nextScale;
                    float x2 = midPoint.x;
                    float y2 = midPoint.y;
                    matrix.postScale(scale, scale, x2, y2);
                }

                // The last move's displacement becomes the fling velocity for stepInertia.
                velocity = new PointF(currentTouch.x - lastTouch.x, currentTouch.y - lastTouch.y);
                lastTouch.set(currentTouch.x, currentTouch.y);
                break;
        }

        constrainMatrix();
        setImageMatrix(matrix);
        return true;
    }

    /**
     * Restarts inertia when the window becomes visible and clears the handler otherwise; the
     * pending tick then finds no handler and does not repost.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibily) {
        super.onWindowVisibilityChanged(visibily);
        if (visibily == VISIBLE)
            startInertia();
        else
            clearHandler();
    }

    public void setDoubleTapInterval(long doubleTapInterval) {
        this.doubleTapInterval = doubleTapInterval;
    }

    /**
     * The array is kept as given, and its element 0 is overwritten by the next onMeasure with a
     * bitmap.
     */
    public void setDoubleTapScales(float[] doubleTapScales) {
        this.doubleTapScales = doubleTapScales;
    }

    /**
     * Keeps the bitmap for onMeasure, which fits it on the next measure pass.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
    }

}
