package calvizo.core.http;

import android.util.Base64;

/**
 * Encodes bytes as Base64 text (one line, no wrapping) and back.
 */
public class ByteEncoder {

    protected ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        // NO_WRAP emits no line breaks, so the text fits in a single form value.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
