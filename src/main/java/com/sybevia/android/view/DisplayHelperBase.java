package com.sybevia.android.view;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display metrics for levels below 8: sizes from Display.getWidth/getHeight, the angle from the
 * old getOrientation.
 */
class DisplayHelperBase implements DisplayHelper {

    /**
     * Used only to reach the window service; the default display is looked up again on every call.
     */
    private final Context context;

    public DisplayHelperBase(final Context context) {
        this.context = context;
    }

    protected final Display getDefaultDisplay() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public Point getDisplaySize() {
        // Display.getWidth/getHeight are the only size getters at these levels.
        Display display = getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * Without a raw-size API the raw size is the display size.
     */
    @Override
    public Point getRawDisplaySize() {
        return getDisplaySize();
    }

    @Override
    public int getDisplayAngle() {
        return toDegrees(getDefaultDisplay().getOrientation());
    }

    /**
     * Maps a Surface.ROTATION_* value (0..3) to degrees.
     */
    static int toDegrees(int rotation) {
        // The mask keeps the low two bits, so the result is always 0, 90, 180 or 270; for example,
        // 3 gives 270 and 5 gives 90.
        return (rotation & 3) * 90;
    }

}
