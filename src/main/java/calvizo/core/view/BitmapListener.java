/*
 * Single-method callback that hands a finished Bitmap to its receiver.
 */
package calvizo.core.view;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onLoaded(Bitmap bitmap);
}
