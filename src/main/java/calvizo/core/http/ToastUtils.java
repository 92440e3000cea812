/*
 * Shows toast messages and reuses the last toast while it is probably still on screen, so rapid
 * messages replace its text instead of queuing new toasts. The last toast is held through a soft
 * reference, and its estimated end time is kept in shared static state guarded by the class lock.
 */
package calvizo.core.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.SoftReference;

@TargetApi(4)
public class ToastUtils {
    private static SoftReference<Toast> lastToast;
    private static long lastShownTime = 0L;

    @SuppressLint("ShowToast")
    public static synchronized void showToast(Context context, String text, int duration) {
        ToastUtils.showToast(context, text, new DurationToastFactory(duration));
    }

    public static synchronized void showToast(Context ctx, String text, ToastFactory toastFactory) {
        // Try alter last toast first
        if (lastToast != null) {
            Toast toast = lastToast.get();
            // Reuse needs the toast to still be reachable and its estimated end time not yet
            // passed; the reused toast keeps its original duration, and the factory is ignored.
            if (toast != null && System.currentTimeMillis() < lastShownTime) {
                toast.setText(text);
                toast.show();
                updateShowTime(toast);
                return;
            }
        }
        // . . . or create a new toast
        Toast newToast;
        if (toastFactory != null)
            newToast = toastFactory.createToast(ctx, text);
        else
            // Use default Toast.LENGTH_LONG
            newToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
        newToast.show();
        updateShowTime(newToast);
        lastToast = new SoftReference<Toast>(newToast);
    }

    private static void updateShowTime(Toast toast) {
        // Estimates about 3 s on screen for LENGTH_SHORT and 5 s for anything else, including
        // LENGTH_LONG.
        if (toast.getDuration() == Toast.LENGTH_SHORT) {
            lastShownTime = System.currentTimeMillis() + 3000;
        } else {
            lastShownTime = System.currentTimeMillis() + 5000;
        }
    }

    public static void showToast(Context ctx, int textId, int duration) {
        ToastUtils.showToast(ctx, ctx.getString(textId), duration);
    }

    public static void showToast(Context ctx, int textId) {
        ToastUtils.showToast(ctx, ctx.getString(textId), null);
    }

    public static synchronized void showToast(Context ctx, final String text) {
        ToastUtils.showToast(ctx, text, null);
    }
}
