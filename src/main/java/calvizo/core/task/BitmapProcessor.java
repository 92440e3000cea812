/*
 * Default processor: process returns the bitmap unchanged, and decodeScaled decodes bytes with a
 * sample size derived from maxWidth; subclasses can override either.
 */
package calvizo.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import calvizo.core.http.BitmapUtils;

public class BitmapProcessor {

    /**
     * Defaults to 0, which makes calculateSampleSize return 1, a full-size decode.
     */
    int maxWidth;

    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }

    public Bitmap decodeScaled(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = BitmapUtils.calculateSampleSize(bytes, this.maxWidth);
        return BitmapUtils.decodeByteArray(bytes, options);
    }
}
