/*
 * Reads screen sizes from the window manager's default display and converts dp and sp values to
 * pixels. getRealScreenHeight picks its method by API level: getRealSize from 17, a reflected
 * getRawHeight from 13 to 16, and the plain height before that. It gives -1 only when reflection
 * fails.
 */
package calvizo.core.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

@TargetApi(4)
public class DisplayUtils {

    /**
     * Get the width of screen.
     */
    public static int getScreenWidth(Context context) {
        return getDisplay(context).getWidth();
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncation rounds to nearest; e.g. 10 dp at density 1.5 gives 15,
        // while at density 1.33 it gives 13.8, truncated to 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Get the height of screen.
     */
    public static int getScreenHeight(Context context) {
        return getDisplay(context).getHeight();
    }

    public static int spToPx(Context context, int sp) {
        // Same rounding as dpToPx, but scaledDensity also reflects the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Get the real height of screen. It may differ from the return value by {@link #getScreenHeight(android.content.Context)}.
     * Returns -1 if it cannot be determined.
     */
    @SuppressLint("NewApi")
    public static int getRealScreenHeight(Context context) {
        Display display = getDisplay(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            display.getRealSize(point);
            return point.y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method method = display.getClass().getMethod("getRawHeight");
                // The reflected call returns a boxed Integer; a missing method or a failed call
                // falls to the catch.
                return (Integer) method.invoke(display);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    Log.w("r2core", "Cannot get display real height between SDK version 13 and 16", e);
                }
                return -1;
            }
        } else {
            return display.getHeight();
        }
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

}
