/*
 * Wraps a public BitmapDecoder as the package-private ByteArrayDecoder that BitmapSerializer
 * accepts.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;

class DecoderAdapter implements ByteArrayDecoder {

    BitmapDecoder decoder;


    DecoderAdapter(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public Bitmap decode(byte[] bytes) {
        return decoder.decode(bytes);
    }

}
