/*
 * Lets ToastUtils callers decide how a new toast is built.
 */
package calvizo.core.http;

import android.content.Context;
import android.widget.Toast;

public interface ToastFactory {
    public Toast createToast(Context ctx, String text);
}
