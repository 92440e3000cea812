/*
 * Turns touch positions into changes to a CurveState and draws the matching filter into a
 * CurveLutBuffer. mode 1 drives zoom and the first handle and draws with VignetteFilter. Mode 2
 * drives sharpness, hueShift and the second handle and draws with PulseFilter; other values do
 * nothing. Positions are divided by the view size, so setViewSize must come first. onTouchDown
 * (two pointers) or setAnchorPosition (one pointer) seeds the positions that onTouchMove measures
 * against, and draw sets each filter up lazily.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.content.Context;
import android.util.FloatMath;

import jp.co.solnevan.mtl.cameran.android.view.filter.PulseFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter.VignetteFilter;

public class CurveTouchController {
    private int viewWidth;
    private int viewHeight;
    /**
     * Only 1 and 2 have effects; every mode-dependent method ignores other values.
     */
    public int mode = 0;

    /**
     * Shared with callers through getParams and setParams.
     */
    private CurveState params = new CurveState();
    /**
     * Set by moveDouble when a rotation step reaches one degree; this class never clears it.
     */
    public boolean rotationLimitHit;

    private VignetteFilter singleRenderer;
    private PulseFilter multiRenderer;


    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return FloatMath.sqrt((dx * dx) + (dy * dy));
    }


    /**
     * Angle in degrees, from -180 to 180, of the vector from the second point to the first.
     */
    private float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * Applies a move in mode 1: two pointers change zoom and the first handle, and one pointer
     * drags the handle. Positions are stored afterwards, so each move is measured from the
     * previous event.
     */
    private void moveSingle(float[] x, float[] y) {
        float normX = x[0] / this.viewWidth;
        float normY = y[0] / this.viewHeight;

        // Skip the move only when it jumps more than 0.05 on both axes
        if (!(StrictMath.abs(normX - this.params.lastX) > 0.05f) || !(StrictMath.abs(normY - this.params.lastY) > 0.05f)) {
            if (normX >= 0.0f && normX <= this.viewWidth && normY >= 0.0f && normY <= this.viewWidth) {
                if (x.length > 1) {
                    float normX2 = x[1] / this.viewWidth;
                    float normY2 = y[1] / this.viewHeight;
                    float newDist = distance(normX, normY, normX2, normY2);

                    // Zoom changes by half the change in finger spacing; spacing going from 0.4 to
                    // 0.5 adds 0.05.
                    float deltaZoom = (newDist - this.params.lastDistance) / 2.0f;
                    float deltaX1 = normX - this.params.lastX;
                    float deltaY1 = normY - this.params.lastY;
                    float deltaX2 = normX2 - this.params.lastSecondX;
                    float deltaY2 = normY2 - this.params.lastSecondY;

                    // oldDist is how far the first finger moved since the last event, and
                    // newDistBetweenFingers is how far the second moved.
                    float oldDist = distance(this.params.lastX, this.params.lastY, normX, normY);
                    float newDistBetweenFingers = distance(this.params.lastSecondX, this.params.lastSecondY, normX2, normY2);

                    float deltaHandleX;
                    float deltaHandleY;
                    // The handle shifts by half the difference of the two finger movements. If the
                    // first finger moves (0.02,0) and the second (0.06,0), deltaHandleX is 0.02;
                    // equal movement of both leaves the handle still.
                    if (newDistBetweenFingers > oldDist) {
                        // Second finger moved farther than the first
                        deltaHandleX = (deltaX2 - deltaX1) / 2.0f;
                        deltaHandleY = (deltaY2 - deltaY1) / 2.0f;
                    } else {
                        // First finger moved at least as far as the second
                        deltaHandleX = (deltaX1 - deltaX2) / 2.0f;
                        deltaHandleY = (deltaY1 - deltaY2) / 2.0f;
                    }

                    adjustColorParams(deltaZoom, deltaHandleX, deltaHandleY);

                    this.params.lastDistance = newDist;
                    this.params.lastX = normX;
                    this.params.lastY = normY;
                    this.params.lastSecondX = normX2;
                    this.params.lastSecondY = normY2;
                } else {
                    // Single finger - move handle only
                    float deltaX = normX - this.params.lastX;
                    float deltaY = normY - this.params.lastY;
                    adjustColorParams(0.0f, deltaX, deltaY);

                    this.params.lastX = normX;
                    this.params.lastY = normY;
                }
            }
        }
    }


    /**
     * Mode-2 counterpart of moveSingle using the ...2 fields. Two pointers change sharpness,
     * hueShift and the second handle; one pointer drags the second handle.
     */
    private void moveDouble(float[] x, float[] y) {
        float normX = x[0] / this.viewWidth;
        float normY = y[0] / this.viewHeight;

        // Skip the move only when it jumps more than 0.05 on both axes
        if (!(StrictMath.abs(normX - this.params.lastX2) > 0.05f) || !(StrictMath.abs(normY - this.params.lastY2) > 0.05f)) {
            if (normX >= 0.0f && normX <= this.viewWidth && normY >= 0.0f && normY <= this.viewWidth) {
                if (x.length > 1) {
                    float normX2 = x[1] / this.viewWidth;
                    float normY2 = y[1] / this.viewHeight;
                    float newDist = distance(normX, normY, normX2, normY2);

                    // Sharpness changes by a quarter of the spacing change; 0.4 to 0.6 adds 0.05.
                    float deltaSharpness = (newDist - this.params.lastDistance2) / 4.0f;
                    float deltaX1 = normX - this.params.lastX2;
                    float deltaY1 = normY - this.params.lastY2;
                    float deltaX2 = normX2 - this.params.lastSecondX2;
                    float deltaY2 = normY2 - this.params.lastSecondY2;

                    float oldDist = distance(this.params.lastX2, this.params.lastY2, normX, normY);
                    float newDistBetweenFingers = distance(this.params.lastSecondX2, this.params.lastSecondY2, normX2, normY2);

                    float deltaHandleX;
                    float deltaHandleY;
                    if (newDistBetweenFingers > oldDist) {
                        // Second finger moved farther than the first
                        deltaHandleX = (deltaX2 - deltaX1) / 2.0f;
                        deltaHandleY = (deltaY2 - deltaY1) / 2.0f;
                    } else {
                        // First finger moved at least as far as the second
                        deltaHandleX = (deltaX1 - deltaX2) / 2.0f;
                        deltaHandleY = (deltaY1 - deltaY2) / 2.0f;
                    }

                    // Calculate rotation angle between fingers
                    float newAngle = angle(normX, normY, normX2, normY2);
                    // Previous angle minus the new one, added to hueShift. rotation is updated
                    // below, so each step is relative to the last event.
                    float deltaRotation = this.params.rotation - newAngle;

                    // A rotation of one degree or more is flagged
                    if (deltaRotation >= 1.0f || deltaRotation <= -1.0f) {
                        this.rotationLimitHit = true;
                    }

                    adjustCurveParams(deltaSharpness, deltaRotation, deltaHandleX, deltaHandleY);

                    this.params.lastDistance2 = newDist;
                    this.params.lastX2 = normX;
                    this.params.lastY2 = normY;
                    this.params.lastSecondX2 = normX2;
                    this.params.lastSecondY2 = normY2;

                    this.params.rotation = newAngle;
                } else {
                    // Single finger - move handle only
                    float deltaX = normX - this.params.lastX2;
                    float deltaY = normY - this.params.lastY2;
                    adjustCurveParams(0.0f, 0.0f, deltaX, deltaY);

                    this.params.lastX2 = normX;
                    this.params.lastY2 = normY;
                }
            }
        }
    }


    /**
     * Makes both filters go through setup again on their next draw.
     */
    public void invalidate() {
        this.singleRenderer.prepared = false;
        this.multiRenderer.prepared = false;
    }

    /**
     * Places the active mode's handle directly at the touch point, normalized by the view size.
     */
    public void setAnchor(float x, float y) {
        float normX = x / this.viewWidth;
        float normY = y / this.viewHeight;

        if (this.mode == 1) {
            this.params.handleX = normX;
            this.params.handleY = normY;
        } else if (this.mode == 2) {
            this.params.handle2X = normX;
            this.params.handle2Y = normY;
        }
    }

    /**
     * Adds the deltas and keeps both handles within 0..1. zoom is raised to 0.15 when it falls
     * below that, but reset to 0.5 when it exceeds 1.0: 0.98 + 0.05 gives 0.5.
     */
    public void adjustColorParams(float deltaZoom, float deltaX, float deltaY) {
        // Adjust zoom
        this.params.zoom += deltaZoom;
        if (this.params.zoom > 1.0f) {
            this.params.zoom = 0.5f;
        } else if (this.params.zoom < 0.15f) {
            this.params.zoom = 0.15f;
        }

        // Adjust handle X
        this.params.handleX += deltaX;
        if (this.params.handleX > 1.0f) {
            this.params.handleX = 1.0f;
        } else if (this.params.handleX < 0.0f) {
            this.params.handleX = 0.0f;
        }

        // Adjust handle Y
        this.params.handleY += deltaY;
        if (this.params.handleY > 1.0f) {
            this.params.handleY = 1.0f;
        } else if (this.params.handleY < 0.0f) {
            this.params.handleY = 0.0f;
        }
    }

    /**
     * Same pattern for mode 2: sharpness is raised to 0.05 when below it and reset to 0.5 above
     * 1.0. hueShift accumulates without limit, and the second handle stays within 0..1.
     */
    public void adjustCurveParams(float deltaSharpness, float deltaHue, float deltaX, float deltaY) {
        // Adjust sharpness
        this.params.sharpness += deltaSharpness;
        if (this.params.sharpness > 1.0f) {
            this.params.sharpness = 0.5f;
        } else if (this.params.sharpness < 0.05f) {
            this.params.sharpness = 0.05f;
        }

        // Adjust hue shift
        this.params.hueShift += deltaHue;

        // Adjust handle X
        this.params.handle2X += deltaX;
        if (this.params.handle2X > 1.0f) {
            this.params.handle2X = 1.0f;
        } else if (this.params.handle2X < 0.0f) {
            this.params.handle2X = 0.0f;
        }

        // Adjust handle Y
        this.params.handle2Y += deltaY;
        if (this.params.handle2Y > 1.0f) {
            this.params.handle2Y = 1.0f;
        } else if (this.params.handle2Y < 0.0f) {
            this.params.handle2Y = 0.0f;
        }
    }

    private Context context;

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Both filters are created here but set up only on their first draw.
     */
    public CurveTouchController(Context context, ShaderManager host) {
        this.context = context;
        this.host = host;

        this.singleRenderer = new VignetteFilter();
        this.multiRenderer = new PulseFilter();
    }


    /**
     * Stores the caller's object itself, so later changes on either side are seen by both.
     */
    public void setParams(CurveState params) {
        this.params = params;
    }

    /**
     * Passes the direction flag to both filters, whichever mode is active.
     */
    public void setReversed(boolean reverse) {
        this.singleRenderer.fadeIn = reverse;
        this.multiRenderer.fadingIn = reverse;
    }

    /**
     * First-use setup runs the capability check, renderer setup, then the surface size from the
     * current view size, and finally sets prepared. After a view size change, invalidate is needed
     * for the new size to reach the filter.
     */
    public void draw(CurveLutBuffer fbo) {
        try {
            if (this.mode == 1) {
                if (!this.singleRenderer.prepared) {
                    this.singleRenderer.checkGpuCapability();
                    this.singleRenderer.setupRenderer(this.context, this.host, false);
                    this.singleRenderer.onSurfaceChanged(this.viewWidth, this.viewHeight);
                    this.singleRenderer.prepared = true;
                }

                this.singleRenderer.drawWithStrength(fbo, this.params.zoom, this.params.handleX, this.params.handleY);

            } else if (this.mode == 2) {
                if (!this.multiRenderer.prepared) {
                    this.multiRenderer.checkGpuCapability();
                    this.multiRenderer.setupRenderer(this.context, this.host, false);
                    this.multiRenderer.onSurfaceChanged(this.viewWidth, this.viewHeight);
                    this.multiRenderer.prepared = true;
                }
                this.multiRenderer.renderWithOffsets(fbo, this.params.handle2X, this.params.handle2Y, this.params.hueShift, this.params.sharpness);
            }

            return;
        } catch (Exception e) {
            throw e;
        }
    }

    public void onTouchMove(float[] x, float[] y) {
        if (this.mode == 1) {
            moveSingle(x, y);
        } else if (this.mode == 2) {
            moveDouble(x, y);
        }
    }

    public void setAnchorPosition(float x, float y) {
        if (this.mode == 1) {
            this.params.lastX = x / this.viewWidth;
            this.params.lastY = y / this.viewHeight;
        } else if (this.mode == 2) {
            this.params.lastX2 = x / this.viewWidth;
            this.params.lastY2 = y / this.viewHeight;
        }
    }

    /**
     * Seeds the active mode's start state only when there are two or more pointers; a one-pointer
     * touch needs setAnchorPosition instead.
     */
    public void onTouchDown(float[] x, float[] y) {
        if (x.length >= 2) {
            float w = this.viewWidth;
            float h = this.viewHeight;

            if (this.mode == 1) {
                this.params.lastX = x[0] / w;
                this.params.lastY = y[0] / h;
                this.params.lastSecondX = x[1] / w;
                this.params.lastSecondY = y[1] / h;
                this.params.lastDistance = distance(this.params.lastX, this.params.lastY, this.params.lastSecondX, this.params.lastSecondY);
            } else if (this.mode == 2) {
                this.params.lastX2 = x[0] / w;
                this.params.lastY2 = y[0] / h;
                this.params.lastSecondX2 = x[1] / w;
                this.params.lastSecondY2 = y[1] / h;
                this.params.lastDistance2 = distance(this.params.lastX2, this.params.lastY2, this.params.lastSecondX2, this.params.lastSecondY2);
                this.params.rotation = angle(this.params.lastX2, this.params.lastY2, this.params.lastSecondX2, this.params.lastSecondY2);
            }
        }
    }

    private ShaderManager host;

    /**
     * Releases the resources of both filters.
     */
    public void reset() {
        this.singleRenderer.release();
        this.multiRenderer.release();
    }

    /**
     * Returns the active filter's isAnimating result, or false in other modes.
     */
    public boolean isFinished() {
        if (this.mode == 1) {
            return this.singleRenderer.isAnimating();
        } else if (this.mode == 2) {
            return this.multiRenderer.isAnimating();
        }
        return false;
    }

    public CurveState getParams() {
        return this.params;
    }

    /**
     * Reports the active filter's prepared flag, or false in other modes.
     */
    public boolean isReady() {
        if (this.mode == 1) {
            return this.singleRenderer.prepared;
        } else if (this.mode == 2) {
            return this.multiRenderer.prepared;
        }
        return false;
    }
}
