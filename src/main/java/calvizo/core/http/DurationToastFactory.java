/*
 * Builds plain text toasts with one fixed duration; ToastUtils uses it when a caller passes a
 * duration.
 */
package calvizo.core.http;

import android.content.Context;
import android.widget.Toast;

final class DurationToastFactory implements ToastFactory {
    final int duration;

    DurationToastFactory(int duration) {
        this.duration = duration;
    }

    @Override
    public Toast createToast(Context ctx, String text) {
        return Toast.makeText(ctx, text, duration);
    }
}
