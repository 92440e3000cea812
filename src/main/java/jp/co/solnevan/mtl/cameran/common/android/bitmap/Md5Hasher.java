package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5Hasher.
 */
public class Md5Hasher {
    private MessageDigest mDigest;

    /**
     * constructor.
     * @param algorithm Algorithm
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public Md5Hasher(String algorithm) throws NoSuchAlgorithmException {
        mDigest = MessageDigest.getInstance(algorithm);
    }

    /**
     * Message Digest
     * @param stream InputStream
     * @return String
     */
    public synchronized String hexDigest(InputStream stream) {
        byte[] digestBytes = digestStream(stream);
        return digestBytes == null ? null : StringUtil.bytesToHex(digestBytes);
    }

    /**
     * Msg.Digest.
     * @param stream Stream
     * @return byte[]
     */
    public synchronized byte[] digestStream(InputStream stream) {
        try {
            byte[] bytes = new byte[4096];

            while (true) {
                int read = stream.read(bytes, 0, bytes.length);
                if (read < 0) {
                    break;
                }
                // Update the digest with the chunk of bytes that we read
                mDigest.update(bytes, 0, read);
            }
        } catch (IOException e) {
            Logger.logException(e);
            mDigest.reset();
            return null;
        }

        // Return the digested bytes
        byte[] digest = mDigest.digest();
        mDigest.reset();
        return digest;
    }
}
