/*
 * Contract for turning encoded image bytes into a bitmap.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;

public interface BitmapDecoder {

    Bitmap decode(byte[] bytes);

}
