/*
 * Decodes cached image files or byte arrays into CachedImage values, either through an optional
 * custom decoder or through BitmapFactory with a sample size. decodeFile reads the whole file and
 * hands the bytes to decodeBytes, and the overloads without a size pass -1. read always decodes
 * with exactMatch set to true. write stores nothing: it succeeds only when the value, taken as a
 * File, has the same absolute path as the target, so the caller must have put the bytes there
 * already.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import calvizo.core.exception.CoreException;
import calvizo.core.http.BitmapUtils;
import calvizo.core.http.DebugLog;
import calvizo.core.http.FileUtils;
import calvizo.core.http.StringUtils;

import java.io.File;

class BitmapSerializer implements Serializer {
    private ByteArrayDecoder decoder;

    CachedImage decodeFile(File f, int size, boolean exactMatch) {
        byte[] bytes;
        try {
            bytes = FileUtils.readBytes(f);
        } catch (CoreException e) {
            if (DebugLog.isDebug())
                Log.w("r2core", "Failed to read from " + f.getAbsolutePath(), e);

            // A read failure yields null rather than an empty CachedImage.
            return null;
        }

        return decodeBytes(bytes, size, exactMatch);
    }

    CachedImage decodeFile(File f, boolean exactMatch) {
        return decodeFile(f, -1, exactMatch);
    }

    CachedImage decodeBytes(byte[] bytes, int size, boolean exactMatch) {
        // When the file was read, a CachedImage is returned even if decoding gives a null bitmap;
        // format and quality are left unset.
        CachedImage image = new CachedImage();
        if (decoder != null) {
            // size is not used by a custom decoder
            image.bitmap = decoder.decode(bytes);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A size of -1 from the size-less overloads is passed to the helper unchanged.
            opts.inSampleSize = BitmapUtils.calculateSampleSize(bytes, size);
            if (exactMatch) {
                // RGB_565 uses 2 bytes per pixel instead of the 4 of the default ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            opts.inPurgeable = true;

            image.bitmap = BitmapUtils.decodeByteArray(bytes, opts);
        }

        return image;
    }

    CachedImage decodeBytes(byte[] bytes, boolean exactMatch) {
        return decodeBytes(bytes, -1, exactMatch);
    }

    BitmapSerializer setDecoder(ByteArrayDecoder decoder) {
        this.decoder = decoder;
        return this;
    }

    @Override
    public boolean write(File f, Object value) {
        return value != null && f != null && StringUtils.equal(f.getAbsolutePath(), ((File) value).getAbsolutePath());
    }

    @Override
    public Object read(File f) {
        return readBitmap(f);
    }

    public CachedImage readBitmap(File file) {

        return decodeFile(file, -1, true);
    }

}
