/*
 * Static conversions between strings and UTF-8 bytes, plus lowercase hex encoding of byte arrays.
 * These add to the inherited StringUtils helpers, and the class is abstract, so it cannot be
 * instantiated.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import java.io.UnsupportedEncodingException;

import calvizo.core.http.StringUtils;

public abstract class StringUtil extends StringUtils {
    public static String bytesToString(byte[] bytes) {
        String toString = null;

        try {
            toString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the error is logged and null is returned.
            Logger.error("StringUtil", "error occured while converting bytes to string. "
                    + e.getMessage());
            return null;
        }

        return toString;
    }

    public static byte[] stringToBytes(String str) {
        byte[] toBytes = null;

        try {
            toBytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // toBytes stays null on this path, so the caller gets null.
            Logger.error("StringUtil", "error occured while converting string to bytes. "
                    + e.getMessage());
        }

        return toBytes;
    }

    public static String bytesToHex(byte[] bytes) {
        // The capacity is exactly two characters per byte.
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a signed byte to 0–255: -1 becomes 255 and "ff", and 10
            // becomes "a".
            String str = Integer.toHexString(((int) bytes[i]) & 0xff);
            if (str.length() == 1) {
                // Pads single digits, so 10 comes out as "0a" and every byte gives two characters.
                buf.append("0");
            }
            buf.append(str);
        }

        return buf.toString();
    }
}
