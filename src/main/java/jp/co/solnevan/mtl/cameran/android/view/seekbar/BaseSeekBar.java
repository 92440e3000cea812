/*
 * A SeekBar that keeps the last Drawable passed to setThumb, so getSeekBarThumb can return the
 * current thumb; it stays null until setThumb is called.
 */
package jp.co.solnevan.mtl.cameran.android.view.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BaseSeekBar extends SeekBar {

    /**
     * Has no initializer, so a value stored while the superclass constructor runs is kept.
     */
    Drawable thumb;

    /**
     * Constructor.
     */
    public BaseSeekBar(Context context) {
        super(context);
    }

    /**
     * for xml layout.
     */
    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }

    @Override
    public void setThumb(Drawable th) {
        super.setThumb(th);
        thumb = th;
    }
}
