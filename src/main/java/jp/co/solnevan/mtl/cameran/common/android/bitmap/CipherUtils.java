/*
 * Encrypts strings into hex text and decrypts such text back, using one fixed key. The current
 * scheme is AES/CBC with PKCS5 padding and a fixed IV; the legacy scheme is the bare "AES"
 * transformation. Every method returns an input that StringUtil judges empty as it was given.
 * decrypt can fall back to the legacy scheme, and decryptQuietly turns a decryption failure into a
 * logged null.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.exception.CoreException;

/**
 * 通信で受け渡す文字列(URL等)の暗号化・復号化を行う.
 * <p>
 * 鍵は端末に依存しない固定値で、サーバー側と同じ鍵で暗号化・復号化する.
 * 現行方式は AES/CBC、旧方式は AES/ECB.
 * </p>
 */
public abstract class CipherUtils {

    /** 暗号鍵(アプリの鍵はコードから取り除かれている) */
    private static final byte[] keyBytes = new byte[16];

    /** 初期化ベクトル */
    private static final byte[] ivBytes = new byte[16];

    /**
     * 文字列を暗号化する.
     *
     * @param value 暗号化文字列
     * @return 暗号化後文字列(16進)
     */
    public static String encrypt(String value) {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                // A new Cipher is made on each call, so calls share no cipher state.
                Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
                result = StringUtil.bytesToHex(ci.doFinal(StringUtil.stringToBytes(value)));
            } catch (Exception e) {
                // Failures are rethrown unchecked, unlike decryption, which reports them as
                // CoreException.
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /**
     * 文字列を旧方式(ECB)で暗号化する. {@link #decryptLegacy(String)} の対.
     *
     * @param value 暗号化文字列
     * @return 暗号化後文字列(16進)
     */
    public static String encryptLegacy(String value) {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                // The bare "AES" transformation takes the provider's default mode and padding,
                // which the class comment names ECB; it takes no IV.
                Cipher ci = Cipher.getInstance("AES");
                ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
                result = StringUtil.bytesToHex(ci.doFinal(StringUtil.stringToBytes(value)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /**
     * 文字列を復号化する.
     *
     * @param value 復号化文字列
     * @param fallback 復号に失敗した場合に旧方式(ECB)での復号化を許可するか
     * @return 復号化後文字列
     * @throws CoreException 復号化に失敗した場合
     */
    public static String decrypt(String value, boolean fallback) throws CoreException {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
                // Any failure here, whether bad hex, wrong padding or the wrong scheme, lands in
                // the catch below.
                result = StringUtil.bytesToString(ci.doFinal(hexToBytes(value)));
            } catch (Exception e) {
                if (fallback) {
                    // The legacy attempt may itself throw CoreException, which then goes to the
                    // caller.
                    result = decryptLegacy(value);
                } else {
                    // Only the message is kept, not the cause.
                    throw new CoreException(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 文字列を復号化する(ECBモード).
     *
     * @param value 復号化文字列
     * @return 復号化後文字列
     * @throws CoreException 復号化に失敗した場合
     */
    public static String decryptLegacy(String value) throws CoreException {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                Cipher ci = Cipher.getInstance("AES");
                ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
                result = StringUtil.bytesToString(ci.doFinal(hexToBytes(value)));
            } catch (Exception e) {
                throw new CoreException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 文字列を復号化する. 失敗した場合は null を返す.
     *
     * @param value 復号化文字列
     * @return 復号化後文字列
     */
    public static String decryptQuietly(String value) {
        try {
            // Fallback is on, so a value written by either scheme can be read.
            return decrypt(value, true);
        } catch (CoreException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * 16進文字列をバイト配列に変換処理.
     *
     * @param value 16進文字列
     * @return バイト配列
     */
    private static byte[] hexToBytes(String value) {
        // Two hex digits make one byte: "0a1f" gives the bytes 10 and 31. An odd last digit is
        // dropped, and a non-hex pair throws NumberFormatException.
        byte[] result = new byte[value.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // parseInt gives 0 to 255, and the cast keeps the low eight bits, so "ff" becomes byte
            // -1.
            result[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
