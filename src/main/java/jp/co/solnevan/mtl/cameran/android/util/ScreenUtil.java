package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size checks.
 */
public final class ScreenUtil {

    /** Widest screen, in dp, that the layouts were drawn for. */
    private static final int BASE_WIDTH_DP = 360;

    private ScreenUtil() {
    }

    /** Whether the screen is wider than the layouts' base width. */
    public static boolean isWideScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density > BASE_WIDTH_DP;
    }
}
