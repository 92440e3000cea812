/*
 * Does the same AES hex encryption as CipherUtil, but the key is a fixed array in the class, so
 * nothing is read from or written to storage and no locking is needed. encrypt wraps any failure
 * in an unchecked RuntimeException. decrypt wraps any failure, including malformed hex, in
 * R2SystemException. Empty input passes through both methods unchanged.
 */
package jp.co.solnevan.mtl.userlog.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.exception.R2SystemException;

import jp.co.solnevan.rikunabinext.util.StringUtil;

/**
 * データ暗号化／復号化ユーティリティ
 */
public abstract class CipherUtilSimple {

	private static final String ALGORITHM = "AES";
	
    /**
     * The array holds 16 bytes, which selects AES-128. getKey returns this same array to every
     * call.
     */
    private static final byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * データ暗号化処理
	 * @param data 暗号化文字列
	 * @return 暗号文字列(復号方法:decrypt(暗号済みデータ))
	 */
	public static String encrypt(final String data) {

		String r = data;

		if (!calvizo.core.http.StringUtils.isEmpty(data)) {
			try {
				// 暗号化
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				SecretKeySpec sksSpec = new SecretKeySpec(getKey(), ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
				byte[] encrypted = cipher.doFinal(StringUtil.getBytes(r));

				r = hex2String(encrypted);

			} catch (Exception e) {
                // Wrapping the failure in an unchecked exception is what lets encrypt declare no
                // throws clause.
                throw new RuntimeException(e);
			}
		}

		return r;

	}

	/**
	 * データ復号化処理
	 * @param data 暗号化文字列
	 * @return 復号化文字列(通常の文字列)
	 * @throws R2SystemException 
	 */
	public static String decrypt(final String data) throws R2SystemException {

		String r = data;

		if (!calvizo.core.http.StringUtils.isEmpty(data)) {
			try {
				// 復号化
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				SecretKeySpec sksSpec = new SecretKeySpec(getKey(), ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, sksSpec);
				byte[] decrypted = cipher.doFinal(string2Hex(data));

				r = StringUtil.toString(decrypted);

			} catch (NoSuchAlgorithmException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (Exception e) {
                throw new R2SystemException(e.getMessage());
			}

		}

		return r;

	}

	private static byte[] getKey() {
        return key;
	}

	/**
	 * データ１６進数変換
	 * @param data 変換対象
	 * @return １６進数文字列
	 */
	private static String hex2String(byte[] data) {

		final StringBuilder sb = new StringBuilder(128); // １６進数バッファ

		for (byte b : data) {

			sb.append(String.format("%02x", b & 0xff));

		}

		return sb.toString();

	}

	/**
	 * データ１６進数変換
	 * @param data 変換対象
	 * @return 復号化文字列
	 */
	private static byte[] string2Hex(String data) {

		// An odd trailing character is dropped. A non-hex pair throws NumberFormatException, which
		// the catch (Exception) in decrypt turns into R2SystemException.
		byte[] buff = new byte[data.length() / 2];

		for (int i = 0, j = 0; i < buff.length; i++, j += 2) {

			String temp = data.substring(j, j + 2);

			short s = Short.parseShort(temp, 16);

			buff[i] = (byte) s;

		}

		return buff;

	}

}
