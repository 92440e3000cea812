/*
 * Shows an image fitted to the view that can be zoomed and, while zoomed, dragged, all by editing
 * one image matrix. Each touch event goes first to a GestureDetector with a ZoomGestureListener,
 * then this view pans the matrix when zoom is above 1.0. zoomTo scales relative to zoom, so zoom
 * must keep matching the matrix. mode goes to ZOOM on zoomTo, to DRAG on a zoomed move, back to
 * ZOOM on release, and to INIT on resetZoom.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import calvizo.core.exception.CoreException;

/**
 * ダブルタップで拡大・縮小し、拡大中はドラッグで動かせる画像ビュー
 *
 * 初期状態(INIT)では画像をビューの中央に収めて表示する。
 */
public class ZoomableImageView extends ImageView {

    /** 現在の倍率(ビューに収めた状態を1.0とする) */
    float zoom = 1.0f;

    /** 操作の状態 */
    ViewMode mode = ViewMode.INIT;

    /** ダブルタップで拡大する倍率 */
    float maxZoom = 3.0f;

    /** タップのリスナ */
    TapListener tapListener;

    /**
     * Scratch matrix: zoomTo and the drag reload it from getImageMatrix first, so each change
     * builds on what is shown, while resetZoom overwrites it outright.
     */
    private final Matrix imageMatrix = new Matrix();

    private GestureDetector gestureDetector;

    /**
     * Last touch point, so each move pans by the distance since the previous event.
     */
    private float lastX;

    private float lastY;

    public ZoomableImageView(Context context) {
        super(context);
        setup(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // Without the MATRIX scale type, setImageMatrix would have no effect.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
    }

    /**
     * 拡大中か
     */
    boolean isZoomed() {
        return zoom > 1.0f;
    }

    /**
     * 画像をビューの中央に収める
     * @throws CoreException 画像が設定されていない場合
     */
    void resetZoom() throws CoreException {
        final Drawable d = requireDrawable();
        // CENTER fits uniformly and centres: a 200x100 image in a 400x400 view is scaled by 2 to
        // 400x200 and placed 100 pixels down.
        imageMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
        zoom = 1.0f;
        mode = ViewMode.INIT;
    }

    /**
     * 指定した点を中心に、ビューに収めた状態からの倍率まで拡大する
     * @throws CoreException 画像が設定されていない場合
     */
    void zoomTo(float x, float y, float newZoom) throws CoreException {
        requireDrawable();
        // From zoom 1.0 to 3.0 the factor is 3; going back to 1.0 it is 1/3.
        final float factor = newZoom / zoom;
        imageMatrix.set(getImageMatrix());
        imageMatrix.postScale(factor, factor, x, y);
        setImageMatrix(imageMatrix);
        zoom = newZoom;
        mode = ViewMode.ZOOM;
    }

    private Drawable requireDrawable() throws CoreException {
        final Drawable d = getDrawable();
        // A drawable without an intrinsic size has nothing to fit, so it counts as no image.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            throw new CoreException("image is not set");
        }
        return d;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拡大中だけドラッグで動かす
                if (isZoomed()) {
                    mode = ViewMode.DRAG;
                    imageMatrix.set(getImageMatrix());
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mode == ViewMode.DRAG) {
                    mode = ViewMode.ZOOM;
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what lets the view receive the rest of the gesture.
        return true;
    }
}
