package jp.co.solnevan.mtl.cameran.common.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * FontTextView that shrinks its text size until the text fits on one line of its width.
 */
public class FontFitTextView extends FontTextView {
    /** 設定されたテキストサイズ(縮小の上限) */
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        // Captured once, from the size set by attributes, so every refit starts again from the
        // original size rather than from an already shrunk one.
        this.maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        if (textWidth <= 0 || text == null) {
            return;
        }
        // Only the width inside the padding counts, since that is where the text is drawn.
        int available = textWidth - getPaddingLeft() - getPaddingRight();
        // A copy, so trying sizes never changes the size the view draws with until the final call.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // One pixel at a time down to 8px, so the largest size that fits is kept.
        while (size > 8 && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Pixels, because getTextSize() and the Paint both work in pixels.
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit; a change of height alone is skipped.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
