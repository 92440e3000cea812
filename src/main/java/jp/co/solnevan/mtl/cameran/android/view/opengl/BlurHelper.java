/*
 * Turns one- and two-finger touch positions into blur-region settings, then draws the selected
 * blur filter with those settings. Touch coordinates are divided by the render size, so every
 * position is a 0–1 fraction. Each gesture is measured against base points stored in the shared
 * BlurParameter: a touch-down call records the base, and each updateBlur call applies the change
 * since that base and then moves the base forward. mGaussianBlurMode decides whether the circular
 * fields or the tilt-shift fields are read and written, and mode 0 makes every mode-dependent
 * method do nothing. setRenderSize must be called before any touch or draw call, because both the
 * normalization and the filter setup read the render size.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

import android.content.Context;
import android.util.FloatMath;

import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterGaussianSelectiveBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterTiltShiftRotation;

public class BlurHelper {

    /**
     * The threshold is in normalized units, so 0.05 is 5% of the render width or height; a move
     * that jumps farther than this from the last base point on both axes is dropped.
     */
    private static final float TOUCH_MOVE_VALID_INTERVAL = 0.05f;

    private Context mContext;
    private ShaderManager mSmng;

    /**
     * Both values are 0 until setRenderSize runs, and dividing a float coordinate by 0 gives
     * Infinity or NaN rather than an exception.
     */
    private int renderWidth, renderHeight;

    private ImageFilterGaussianSelectiveBlur filterGaussianBlur;
    private ImageFilterTiltShiftRotation filterTiltShiftRotation;

    /**
     * Shared state that onDrawFrame reads and the touch methods write; setBlurParameter can
     * replace it with another instance.
     */
    private BlurParameter mBlurParameter = new BlurParameter();

    /** 0:none 1:Gaussian 2:TiltShift */
    public int mGaussianBlurMode = 0;
    /**
     * Becomes true once a single two-finger tilt-shift step turns by at least one degree; nothing
     * in this class sets it back to false.
     */
    public boolean mRotation;

    public BlurHelper(Context context, ShaderManager smng) {
        mContext = context;
        mSmng = smng;

        filterGaussianBlur = new ImageFilterGaussianSelectiveBlur();
        filterTiltShiftRotation = new ImageFilterTiltShiftRotation();
    }


    /**
     * Euclidean distance; because it is used on normalized points, the result is also a fraction
     * of the render size.
     */
    private float getDistance(float p1x, float p1y, float p2x, float p2y) {
        float fx = p1x - p2x;
        float fy = p1y - p2y;
        return FloatMath.sqrt(fx * fx + fy * fy);
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the vector from the second point to the
     * first; p1=(1,1) and p2=(0,0) give 45.
     */
    private float getRotation(float p1x, float p1y, float p2x, float p2y) {
        double radian = Math.atan2(p1y - p2y, p1x - p2x);
        return (float) Math.toDegrees(radian);
    }

    /**
     * Moves and resizes the circular region from the current pointers, then stores them as the new
     * base so the next call applies only the next step of the gesture.
     */
    private void updateBlurCirclePosition(float[] x, float[] y) {

        float x1, y1, x2, y2, value1, value2;

        x1 = x[0] / renderWidth;
        y1 = y[0] / renderHeight;

        // 前回の基準点から縦横とも大きく離れたタッチは無視する
        if(StrictMath.abs(x1 - mBlurParameter.mCircleBasePointX1) > TOUCH_MOVE_VALID_INTERVAL &&
                StrictMath.abs(y1 - mBlurParameter.mCircleBasePointY1) > TOUCH_MOVE_VALID_INTERVAL) {
            // With a 1000-pixel width, a base x of 0.40 and a touch at x 460 give 0.46, a gap of
            // 0.06; the touch is dropped only if the y gap is also above 0.05.
            return;
        }

        // 範囲外のタッチは無視する
        if(!(x1 >= 0 && x1 <= renderWidth && y1 >= 0 && y1 <= renderWidth)) {
            return;
        }

        // With two or more pointers only the first two are used: the pinch changes the radius, and
        // the pair's relative motion shifts the center.
        if(x.length > 1) {
            // multi drag
            x2 = x[1] / renderWidth;
            y2 = y[1] / renderHeight;

            value1 = getDistance(x1, y1, x2, y2);
            // Half the change in finger spread becomes the radius change, so a spread going from
            // 0.30 to 0.40 adds 0.05 to the radius.
            value2 = (value1 - mBlurParameter.mCircleBaseDistance) / 2;

            float x1x1 = x1 - mBlurParameter.mCircleBasePointX1;
            float x1y1 = y1 - mBlurParameter.mCircleBasePointY1;
            float x2x2 = x2 - mBlurParameter.mCircleBasePointX2;
            float x2y2 = y2 - mBlurParameter.mCircleBasePointY2;

            float distanceb = getDistance(mBlurParameter.mCircleBasePointX1, mBlurParameter.mCircleBasePointY1, x1, y1);
            float distancef = getDistance(mBlurParameter.mCircleBasePointX2, mBlurParameter.mCircleBasePointY2, x2, y2);

            float value3 = 0;
            float value4 = 0;

            // The offset is half the difference between the two fingers' moves, signed toward
            // whichever finger travelled farther; if finger two moved x by +0.06 and finger one by
            // +0.02, the center moves by +0.02.
            if(distancef > distanceb) {
                value3 = (x2x2 - x1x1) / 2;
                value4 = (x2y2 - x1y1) / 2;
            } else {
                value3 = (x1x1 - x2x2) / 2;
                value4 = (x1y1 - x2y2) / 2;
            }

            setCircleAjustParam(value2, value3, value4);

            // Storing the new spread and points makes the next call measure from here; without
            // this, the same change would be added again on every event.
            mBlurParameter.mCircleBaseDistance = value1;
            mBlurParameter.mCircleBasePointX1 = x1;
            mBlurParameter.mCircleBasePointY1 = y1;
            mBlurParameter.mCircleBasePointX2 = x2;
            mBlurParameter.mCircleBasePointY2 = y2;
        } else {
            // One finger pans the center by its move since the base and leaves the radius
            // unchanged.
            setCircleAjustParam(0.0f, x1 - mBlurParameter.mCircleBasePointX1, y1 - mBlurParameter.mCircleBasePointY1);

            mBlurParameter.mCircleBasePointX1 = x1;
            mBlurParameter.mCircleBasePointY1 = y1;
        }


    }

    /**
     * Follows the same flow as the circular case for the tilt-shift band, and adds rotation from
     * the angle of the finger pair.
     */
    private void updateBlurLinerPosition(float[] x, float[] y) {

        float x1, y1, x2, y2, value1, value2;

        x1 = x[0] / renderWidth;
        y1 = y[0] / renderHeight;

        // 前回の基準点から縦横とも大きく離れたタッチは無視する
        if(StrictMath.abs(x1 - mBlurParameter.mLinerBasePointX1) > TOUCH_MOVE_VALID_INTERVAL &&
                StrictMath.abs(y1 - mBlurParameter.mLinerBasePointY1) > TOUCH_MOVE_VALID_INTERVAL) {
            return;
        }

        // 範囲外のタッチは無視する
        if(!(x1 >= 0 && x1 <= renderWidth && y1 >= 0 && y1 <= renderWidth)) {
            return;
        }

        if(x.length > 1) {
            // multi drag
            x2 = x[1] / renderWidth;
            y2 = y[1] / renderHeight;

            value1 = getDistance(x1, y1, x2, y2);
            // The spread change is quartered here, so the band width reacts half as much as the
            // circle radius does to the same pinch.
            value2 = (value1 - mBlurParameter.mLinerBaseDistance) / 4;

            float x1x1 = x1 - mBlurParameter.mLinerBasePointX1;
            float x1y1 = y1 - mBlurParameter.mLinerBasePointY1;
            float x2x2 = x2 - mBlurParameter.mLinerBasePointX2;
            float x2y2 = y2 - mBlurParameter.mLinerBasePointY2;

            float distanceb = getDistance(mBlurParameter.mLinerBasePointX1, mBlurParameter.mLinerBasePointY1, x1, y1);
            float distancef = getDistance(mBlurParameter.mLinerBasePointX2, mBlurParameter.mLinerBasePointY2, x2, y2);

            float value3 = 0;
            float value4 = 0;

            if(distancef > distanceb) {
                value3 = (x2x2 - x1x1) / 2;
                value4 = (x2y2 - x1y1) / 2;
            } else {
                value3 = (x1x1 - x2x2) / 2;
                value4 = (x1y1 - x2y2) / 2;
            }

            float rot = getRotation(x1, y1, x2, y2);
            // The turn since the last step, in degrees, is the previous angle minus the current
            // one, and it is added to mLinerAngle unchanged.
            float angleValue = mBlurParameter.mLinerBaseAngle - rot;
            if(angleValue >= 1.0f || angleValue <= -1.0f) {
                mRotation = true;
            }

            setLinerAjustParam(value2, angleValue, value3, value4);

            mBlurParameter.mLinerBaseDistance = value1;
            mBlurParameter.mLinerBasePointX1 = x1;
            mBlurParameter.mLinerBasePointY1 = y1;
            mBlurParameter.mLinerBasePointX2 = x2;
            mBlurParameter.mLinerBasePointY2 = y2;
            mBlurParameter.mLinerBaseAngle = rot;
        } else {
            // One finger pans the band without changing its width or angle.
            setLinerAjustParam(0.0f, 0.0f, x1 - mBlurParameter.mLinerBasePointX1, y1 - mBlurParameter.mLinerBasePointY1);

            mBlurParameter.mLinerBasePointX1 = x1;
            mBlurParameter.mLinerBasePointY1 = y1;
        }

    }

    /**
     * Returns the live object, so changes made through it reach the next frame directly.
     */
    public BlurParameter getBlurParameter() {
        return mBlurParameter;
    }

    /**
     * Clears both filters' setup flags so the next onDrawFrame in either mode reruns the GPU setup
     * for that filter.
     */
    public void init() {
        filterGaussianBlur.mInitilized = false;
        filterTiltShiftRotation.mInitilized = false;
    }

    /**
     * Reports the setup flag of the current mode's filter; it is false for mode 0 or any value
     * other than 1 or 2.
     */
    public boolean initilized() {
        boolean flag = false;

        if(mGaussianBlurMode == 1) { // Gaussian
            flag = filterGaussianBlur.mInitilized;
        } else if(mGaussianBlurMode == 2) { // TiltShift
            flag = filterTiltShiftRotation.mInitilized;
        }

        return flag;
    }

    /**
     * Checks only the current mode's filter; it is false for mode 0.
     */
    public boolean isInProcess() {
        boolean flag = false;

        if(mGaussianBlurMode == 1) { // Gaussian
            flag = filterGaussianBlur.isInProcessAlpha();
        } else if(mGaussianBlurMode == 2) { // TiltShift
            flag = filterTiltShiftRotation.isInProcessAlpha();
        }

        return flag;
    }

    public void onDestroy() {
        filterGaussianBlur.onDestroy();
        filterTiltShiftRotation.onDestroy();
    }

    /**
     * Sets up the current mode's filter on first use at the render size, then draws it into fbo
     * with the matching fields; mode 0 draws nothing.
     */
    public void onDrawFrame(Fbo fbo) {

        try {
            if(mGaussianBlurMode == 1) { // Gaussian
                if(filterGaussianBlur.mInitilized == false) {
                    filterGaussianBlur.loadGPUInfo();
                    filterGaussianBlur.onSurfaceCreated(mContext, mSmng, false);
                    filterGaussianBlur.onSurfaceChanged(renderWidth, renderHeight);
                    filterGaussianBlur.mInitilized = true;
                }

                filterGaussianBlur.onDrawFrame(fbo,
                        mBlurParameter.mCircleRadius, mBlurParameter.mCirclePointX, mBlurParameter.mCirclePointY);

            } else if(mGaussianBlurMode == 2) { // TiltShift
                if(filterTiltShiftRotation.mInitilized == false) {
                    filterTiltShiftRotation.loadGPUInfo();
                    filterTiltShiftRotation.onSurfaceCreated(mContext, mSmng, false);
                    filterTiltShiftRotation.onSurfaceChanged(renderWidth, renderHeight);
                    filterTiltShiftRotation.mInitilized = true;
                }

                filterTiltShiftRotation.onDrawFrame(fbo,
                        mBlurParameter.mLinerPointX, mBlurParameter.mLinerPointY, mBlurParameter.mLinerAngle, mBlurParameter.mLinerSize);
            }
        } catch(Exception e) {
            throw e;
        }

    }

    public void setBlurParameter(BlurParameter params) {
        mBlurParameter = params;
    }

    /**
     * Adds the deltas, then bounds the results. The radius stays at or above 0.15 and snaps to 0.5
     * once it passes 1.0, so 0.9 plus 0.2 gives 0.5. The center is clamped to 0 through 1 on each
     * axis.
     */
    public void setCircleAjustParam(float radiusAdjust, float pointAdjustX, float pointAdjustY) {

        mBlurParameter.mCircleRadius += radiusAdjust;
        if(mBlurParameter.mCircleRadius > 1.0f) {
            mBlurParameter.mCircleRadius = 0.5f;
        } else if (mBlurParameter.mCircleRadius < 0.15f) {
            mBlurParameter.mCircleRadius = 0.15f;
        }

        mBlurParameter.mCirclePointX += pointAdjustX;
        if(mBlurParameter.mCirclePointX > 1.0f) {
            mBlurParameter.mCirclePointX = 1.0f;
        } else if(mBlurParameter.mCirclePointX < 0.0f) {
            mBlurParameter.mCirclePointX = 0.0f;
        }

        mBlurParameter.mCirclePointY += pointAdjustY;
        if(mBlurParameter.mCirclePointY > 1.0f) {
            mBlurParameter.mCirclePointY = 1.0f;
        } else if(mBlurParameter.mCirclePointY < 0.0f) {
            mBlurParameter.mCirclePointY = 0.0f;
        }
    }

    /**
     * Sets the flag on both filters whatever the mode, so switching modes keeps the same flag.
     */
    public void setInProcess(boolean flag) {
        filterGaussianBlur.mInProcess = flag;
        filterTiltShiftRotation.mInProcess = flag;
    }

    /**
     * The band width stays at or above 0.05 and snaps to 0.5 once it goes above 1. The angle
     * accumulates without bounds, and the center is clamped to 0 through 1.
     */
    public void setLinerAjustParam(float sizeAdjust, float angleAdjust, float pointAdjustX, float pointAdjustY) {

        mBlurParameter.mLinerSize += sizeAdjust;
        if(mBlurParameter.mLinerSize > 1) {
            mBlurParameter.mLinerSize = 0.5f;
        } else if(mBlurParameter.mLinerSize < 0.05f) {
            mBlurParameter.mLinerSize = 0.05f;
        }

        mBlurParameter.mLinerAngle += angleAdjust;

        mBlurParameter.mLinerPointX += pointAdjustX;
        if(mBlurParameter.mLinerPointX > 1.0f) {
            mBlurParameter.mLinerPointX = 1.0f;
        } else if(mBlurParameter.mLinerPointX < 0.0f) {
            mBlurParameter.mLinerPointX = 0.0f;
        }

        mBlurParameter.mLinerPointY += pointAdjustY;
        if(mBlurParameter.mLinerPointY > 1.0f) {
            mBlurParameter.mLinerPointY = 1.0f;
        } else if(mBlurParameter.mLinerPointY < 0.0f) {
            mBlurParameter.mLinerPointY = 0.0f;
        }
    }

    /**
     * A size change made after the filters are set up reaches them only after init clears their
     * flags.
     */
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    /**
     * Records the start of a two-finger gesture for the current mode: both points, their spread,
     * and for tilt-shift their angle. With fewer than two pointers nothing changes.
     */
    public void updateBaseMultiPointParam(float[] x, float[] y) {

        float sizeX1, sizeY1, sizeX2, sizeY2;

        if(x.length >= 2) {
            sizeX1 = renderWidth;
            sizeY1 = renderHeight;
            sizeX2 = renderWidth;
            sizeY2 = renderHeight;

            if(mGaussianBlurMode == 1) { // Gaussian
                mBlurParameter.mCircleBasePointX1 = x[0] / sizeX1;
                mBlurParameter.mCircleBasePointY1 = y[0] / sizeY1;
                mBlurParameter.mCircleBasePointX2 = x[1] / sizeX2;
                mBlurParameter.mCircleBasePointY2 = y[1] / sizeY2;
                mBlurParameter.mCircleBaseDistance = getDistance(mBlurParameter.mCircleBasePointX1,
                        mBlurParameter.mCircleBasePointY1,
                        mBlurParameter.mCircleBasePointX2,
                        mBlurParameter.mCircleBasePointY2);
            } else if(mGaussianBlurMode == 2) { // TiltShift
                mBlurParameter.mLinerBasePointX1 = x[0] / sizeX1;
                mBlurParameter.mLinerBasePointY1 = y[0] / sizeY1;
                mBlurParameter.mLinerBasePointX2 = x[1] / sizeX2;
                mBlurParameter.mLinerBasePointY2 = y[1] / sizeY2;
                mBlurParameter.mLinerBaseDistance = getDistance(mBlurParameter.mLinerBasePointX1,
                        mBlurParameter.mLinerBasePointY1,
                        mBlurParameter.mLinerBasePointX2,
                        mBlurParameter.mLinerBasePointY2);
                mBlurParameter.mLinerBaseAngle = getRotation(mBlurParameter.mLinerBasePointX1,
                        mBlurParameter.mLinerBasePointY1,
                        mBlurParameter.mLinerBasePointX2,
                        mBlurParameter.mLinerBasePointY2);
            }
        }
    }

    /**
     * Records the one-finger start point so that the first updateBlur step measures from the
     * touch-down position.
     */
    public void updateBasePoint(float x, float y) {
        if(mGaussianBlurMode == 1) { // Gaussian
            mBlurParameter.mCircleBasePointX1 = x / renderWidth;
            mBlurParameter.mCircleBasePointY1 = y / renderHeight;
        } else if(mGaussianBlurMode == 2) { // TiltShift
            mBlurParameter.mLinerBasePointX1 = x / renderWidth;
            mBlurParameter.mLinerBasePointY1 = y / renderHeight;
        }
    }

    /**
     * Sends a move to the circular or tilt-shift handler; mode 0 ignores it.
     */
    public void updateBlur(float[] x, float[] y) {
        if(mGaussianBlurMode == 1) { // Gaussian
            updateBlurCirclePosition(x, y);
        } else if(mGaussianBlurMode == 2) { // TiltShift
            updateBlurLinerPosition(x, y);
        }
    }

    /**
     * Places the center directly at the touch without clamping, so (300, 200) on a 600 by 400
     * render gives (0.5, 0.5).
     */
    public void updatePoint(float x, float y) {

        x /= renderWidth;
        y /= renderHeight;

        if(mGaussianBlurMode == 1) { // Gaussian
            mBlurParameter.mCirclePointX = x;
            mBlurParameter.mCirclePointY = y;
        } else if(mGaussianBlurMode == 2) { // TiltShift
            mBlurParameter.mLinerPointX = x;
            mBlurParameter.mLinerPointY = y;
        }
    }

}
