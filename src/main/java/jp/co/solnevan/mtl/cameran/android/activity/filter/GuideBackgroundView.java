/*
 * Draws a tutorial overlay: a mostly opaque black layer with up to four holes cut through it, each
 * ringed by a gray band 2 pixels wide. onSizeChanged builds a mask bitmap the size of the view and
 * fills it dark; the setters store each hole and its halo rectangle; onDraw paints the halos onto
 * the mask, clears the holes, and copies the mask to the screen.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * チュートリアルOverlayView
 *
 */
class GuideBackgroundView extends View {

    private static final String TAG = GuideBackgroundView.class.getSimpleName();

    /**
     * Corner radius in pixels for the first, second and fourth holes and their halos; the third
     * uses square corners.
     */
    private final int cornerRadius = 9;
    /**
     * Pixels added on each side of a hole to get its halo, e.g. hole (10,20,110,70) gives halo
     * (8,18,112,72).
     */
    private final int haloMargin = 2;

    private Bitmap bitmap;
    private Canvas maskCanvas;

    private RectF firstRect;
    private RectF secondRect;
    private RectF thirdRect;
    private RectF fourthRect;

    private RectF firstHaloRect;
    private RectF secondHaloRect;
    private RectF thirdHaloRect;
    private RectF fourthHaloRect;

    /**
     * Paints with PorterDuff CLEAR, which makes covered mask pixels fully transparent whatever the
     * color.
     */
    private Paint clearPaint;
    private Path clipPath;

    private Paint haloPaint;

    public GuideBackgroundView(Context context) {
        super(context);

        setFocusable(true);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.CLEAR));

        clipPath = new Path();

        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setColor(Color.GRAY);

    }

    /**
     * Recycles the mask bitmap unless already recycled, then drops the canvas, path and paints.
     */
    protected void release()
    {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = null;
        maskCanvas = null;

        clearPaint = null;
        clipPath = null;
        haloPaint = null;
    }

    /**
     * Coordinates are view pixels; the halo is the same box grown by haloMargin on every side, and
     * nothing changes on screen until onDraw runs.
     */
    public void setFirstRect(int left, int top, int right, int bottom)
    {
        this.firstRect = new RectF(left, top, right, bottom);
        this.firstHaloRect = new RectF(left-haloMargin, top-haloMargin, right+haloMargin, bottom+haloMargin);
    }

    public void setSecondRect(int left, int top, int right, int bottom)
    {
        this.secondRect = new RectF(left, top, right, bottom);
        this.secondHaloRect = new RectF(left-haloMargin, top-haloMargin, right+haloMargin, bottom+haloMargin);
    }

    public void setThirdRect(int left, int top, int right, int bottom)
    {
        this.thirdRect = new RectF(left, top, right, bottom);
        this.thirdHaloRect = new RectF(left-haloMargin, top-haloMargin, right+haloMargin, bottom+haloMargin);
    }

    public void setFourthRect(int left, int top, int right, int bottom)
    {
        this.fourthRect = new RectF(left, top, right, bottom);
        this.fourthHaloRect = new RectF(left-haloMargin, top-haloMargin, right+haloMargin, bottom+haloMargin);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.logTagged(TAG, "GuideBackgroundView onDraw");

        maskCanvas.save();
        maskCanvas.translate(0, 0);

        // The halo is drawn filled first; the later clear cuts the hole out of its middle, leaving
        // only the 2 pixel ring.
        if (firstRect != null) {
            maskCanvas.drawRoundRect(firstHaloRect, cornerRadius, cornerRadius, haloPaint);
            clipPath.addRoundRect(firstRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        }
        if (secondRect != null) {
            maskCanvas.drawRoundRect(secondHaloRect, cornerRadius, cornerRadius, haloPaint);
            clipPath.addRoundRect(secondRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        }
        if (thirdRect != null) {
            // Radius 0 makes this hole and its halo square-cornered.
            maskCanvas.drawRoundRect(thirdHaloRect, 0, 0, haloPaint);
            clipPath.addRoundRect(thirdRect, 0, 0, Path.Direction.CCW);
        }
        if (fourthRect != null) {
            maskCanvas.drawRoundRect(fourthHaloRect, cornerRadius, cornerRadius, haloPaint);
            clipPath.addRoundRect(fourthRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        }
        // One clear covers all holes at once; it must come after the halos, or the gray would fill
        // the holes again.
        maskCanvas.drawPath(clipPath, clearPaint);

        maskCanvas.restore();

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.logTagged(TAG, "GuideBackgroundView onSizeChanged %dx%d old=%dx%d", w, h, oldw, oldh);

        // ARGB_4444 uses 2 bytes per pixel; on OutOfMemoryError the allocation is retried once
        // after System.gc(), and a second failure returns without a mask.
        bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        } catch(OutOfMemoryError e) {
            bitmap = null;
            System.gc();
        }

        try {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            }
        } catch(OutOfMemoryError e) {
            bitmap = null;
            return;
        }

        maskCanvas = null;
        maskCanvas = new Canvas(bitmap);

        // Alpha 220 of 255 gives a dark layer through which the screen below still shows faintly.
        maskCanvas.drawARGB(220, 0, 0, 0);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
