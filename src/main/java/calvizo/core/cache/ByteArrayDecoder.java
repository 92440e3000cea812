/*
 * Internal decoder contract that BitmapSerializer calls; DecoderAdapter bridges public decoders to
 * it.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;

interface ByteArrayDecoder {

    Bitmap decode(byte[] bytes);

}
