/*
 * Hashes a string's UTF-8 bytes with the named MessageDigest algorithm and returns lowercase hex,
 * turning an unknown algorithm or charset into CoreException.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import calvizo.core.exception.CoreException;

@TargetApi(4)
public class DigestUtils {

    /**
     * Digest a string value and return it as lowercase hex.
     */
    public static String digest(String value, String algorithm) throws CoreException {
        MessageDigest digest;
        try {
            // Any algorithm name MessageDigest does not recognise ends in CoreException here.
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new CoreException("Invalid algorithm: " + algorithm, e);
        }

        try {
            digest.update(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CoreException("Invalid chaset.", e);
        }

        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder();

        for (byte aByte : bytes) {
            // Masking turns the signed byte into 0..255; e.g. -1 becomes 255, "ff", and 10 becomes
            // "a", padded below to "0a", so every byte yields two characters.
            String hexString = Integer.toHexString(0x00FF & aByte);
            if (hexString.length() == 1) {
                builder.append('0').append(hexString);
            } else {
                builder.append(hexString);
            }
        }

        return builder.toString();
    }
}
