/*
 * Adapts a BitmapProcessor to the cache's BitmapDecoder interface by forwarding each decode call
 * to decodeScaled.
 */
package calvizo.core.task;

import android.graphics.Bitmap;

import calvizo.core.cache.BitmapDecoder;

class ProcessorAdapter implements BitmapDecoder {

    final BitmapProcessor processor;

    ProcessorAdapter(BitmapProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Bitmap decode(byte[] bytes) {
        return this.processor.decodeScaled(bytes);
    }
}
