/*
 * Encrypts strings with AES under a fixed built-in key and carries the ciphertext as lowercase hex
 * text. encrypt turns the string into bytes, encrypts them and hex-encodes the result; decrypt
 * reverses each of those steps in the opposite order. Both read the key through getKey, so a value
 * only round-trips while both use that same key.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solnevan.rikunabinext.RNNRuntimeException;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/**
 * 暗号Util
 */
public abstract class CipherUtil {
	
	/**
	 * アルゴリズム
	 */
	private final static String ALGORITHM = "AES";
	
	/**
	 * キー値
	 */
    private static final byte[] keyBytes = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    /**
     * 暗号化
     * 
     * @param data 暗号化対象
     * @return 暗号化された文字列
     * @throws RNNRuntimeException 暗号化に失敗した場合、システムエラーが発生した場合
     */
    public static String encrypt(String data) {
        // Input that StringUtils.isEmpty reports as empty skips the cipher and is returned as
        // passed in. Any failure inside the try, including from the byte conversion, surfaces as
        // RNNRuntimeException.
        if (!StringUtils.isEmpty(data)) {
            try {
                Cipher c = Cipher.getInstance(ALGORITHM);
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), ALGORITHM));
                data = hex2String(c.doFinal(jp.co.solnevan.rikunabinext.util.StringUtil.getBytes(data)));
            } catch (Exception e) {
                throw new RNNRuntimeException(e);
            }
        }

        return data;
    }
    
    /**
     * 復号化
     * 
     * @param data 復号化対象
     * @return 復号化された文字列
     * @throws R2SystemException アルゴリズムが利用できない場合
     * @throws RNNRuntimeException 復号化に失敗した場合、システムエラーが発生した場合
     */
    public static String decrypt(String data) throws R2SystemException {
        if (!StringUtils.isEmpty(data)) {
            try {
                Cipher c = Cipher.getInstance(ALGORITHM);
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), ALGORITHM));
                // The hex is parsed back to bytes inside the try, so text that is not valid hex,
                // or ciphertext made under another key, also becomes RNNRuntimeException.
                data = jp.co.solnevan.rikunabinext.util.StringUtil.toString(c.doFinal(string2Hex(data)));
            } catch (NoSuchAlgorithmException e) {
                // Only a missing algorithm is reported as the checked R2SystemException, and only
                // its message is kept.
                throw new R2SystemException(e.getMessage());
            } catch (Exception e) {
                throw new RNNRuntimeException(e);
            }
        }

        return data;
    }

    /**
     * keyを取得する
     *
     * @return キー値
     */
    private static byte[] getKey() {
        return keyBytes;
    }

    /**
     * bytes[] → hex文字列
     *
     * @param bytes 変換対象
     * @return hex文字列
     */
    private static String hex2String(final byte[] bytes) {
        StringBuilder builder = new StringBuilder(128);
        for (int b : bytes) {
            // Masking drops sign extension, so byte -1 becomes 255 and is written as ff. Each byte
            // gives exactly two characters.
            int v = b & 0xFF;
            builder.append(String.format("%02x", v));
        }
        return builder.toString();
    }

    /**
     * hex文字列 → bytes[]
     *
     * @param data 変換対象
     * @return バイト配列
     */
    private static byte[] string2Hex(final String data) {
        // Integer division drops an odd trailing character. For "0aff" the array has 2 entries, 10
        // and -1 (255 cast to byte).
        final byte[] buff = new byte[data.length() / 2];

        int offset = 0;
        for (int i = 0; i < buff.length; i++) {
            buff[i] = (byte) Integer.parseInt(data.substring(offset, offset + 2), 16);
            offset += 2;
        }

        return buff;
    }

}
