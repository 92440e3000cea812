/*
 * Mutable holder pairing a decoded bitmap with compression format and quality.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;

public class CachedImage {
    public Bitmap bitmap;
    public Bitmap.CompressFormat format;
    public int quality;
}
