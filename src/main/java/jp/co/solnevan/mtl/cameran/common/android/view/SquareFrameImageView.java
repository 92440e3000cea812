/*
 * Draws the image first and then a stroked square over it on every onDraw, using a Paint whose
 * style is set in init, which every constructor calls.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 画像の上に、ビュー中央の正方形(一辺は幅と高さの短い方)の枠を描く画像ビュー
 *
 * 枠の描き方はサブクラスが {@link #init()} で mSquareRectPaint に設定する。
 */
public class SquareFrameImageView extends ImageView {

    /** 正方形の枠を描くペイント */
    protected Paint mSquareRectPaint = new Paint();

    public SquareFrameImageView(Context context) {
        super(context);
        init();
    }

    public SquareFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareFrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初期化のフック(枠のペイントを設定する)
     */
    protected void init() {
        // A subclass that overrides init should call super.init(), or the paint keeps its default
        // fill style.
        mSquareRectPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200x100 view the side is 100, left is 50 and top is 0, so the square spans x
        // 50..150 and y 0..100.
        final int side = Math.min(getWidth(), getHeight());
        final float left = (getWidth() - side) / 2f;
        final float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, mSquareRectPaint);
    }
}
