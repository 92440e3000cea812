/*
 * Draws a white 3 px square outline centred on the last point passed to animateTo. Its side
 * animates from 1.5 times the set size down to the set size over 300 ms. Each animation frame
 * stores the scale and invalidates the view, and onDraw draws from size, scale and centre. Nothing
 * is drawn until setSize gives a positive size.
 */
package com.sybevia.android.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * フォーカス範囲を描画するビュー
 *
 * タップした位置に、少し大きい枠から指定サイズの枠へ縮むアニメーションで正方形の枠を描きます。
 */
public class CameraFocusRangeView extends View {

    /** 縮む前の枠の倍率 */
    private static final float START_SCALE = 1.5f;

    /** アニメーションの時間(ms) */
    private static final long DURATION = 300L;

    public CameraFocusRangeView(Context context) {
        super(context);
        init();
    }

    public CameraFocusRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraFocusRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    /**
     * 枠の一辺の長さを設定する
     * @param size 一辺の長さ(px)
     */
    public void setSize(int size) {
        // Takes effect at the next draw; this setter doesn't invalidate by itself.
        this.size = size;
    }

    /**
     * 指定した位置へ枠を縮めながら表示する
     * @param x 中心のx座標
     * @param y 中心のy座標
     */
    public void animateTo(int x, int y) {
        centerX = x;
        centerY = y;
        // Cancelling the running animator first keeps an older animation from writing scale while
        // the new one runs.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(START_SCALE, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Set before start, so a draw that comes before the first update already shows the
        // enlarged frame.
        scale = START_SCALE;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (size <= 0) {
            return;
        }
        // Example: size 100 and scale 1.5 give half 75, a 150 px square; at the end, scale 1 gives
        // half 50, a 100 px square.
        final float half = size * scale / 2;
        canvas.drawRect(centerX - half, centerY - half, centerX + half, centerY + half, paint);
    }

    private final Paint paint = new Paint();

    private ValueAnimator animator;

    private int size;

    private int centerX;

    private int centerY;

    private float scale = 1f;
}
