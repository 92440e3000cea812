/*
 * Encrypts and decrypts strings with AES under one 128-bit key, which is generated once, saved to
 * a file in the app's storage directory and held in a static cache. encrypt turns the string's
 * bytes into ciphertext and then into lowercase hex, and decrypt parses that hex back to bytes and
 * decrypts them. getKey supplies the key to both, loading the file or creating it on first use.
 * restore replaces the key, so values encrypted before then were made with the discarded key.
 */
package jp.co.solnevan.rikunabinext.ds;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.StorageUtil;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/**
 * 暗号化/復号クラス
 */
public abstract class CipherUtil {

	private static final String ALGORITHM = "AES";

	private static final String FILE = ".k"; // 鍵を保存するファイル名

	private static byte[] cachedKey = null; // AESの鍵

	/**
	 * Empty input is returned as is. Otherwise each cipher byte becomes two hex characters, and
	 * every crypto failure is rethrown as R2SystemException carrying only its message.
	 */
	public static String encrypt(String value) throws R2SystemException {
		if (!StringUtils.isEmpty(value)) {
			// 暗号化
			try {
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), ALGORITHM));
				value = hex2String(cipher.doFinal(jp.co.solnevan.rikunabinext.util.StringUtil.getBytes(value)));
			}
			catch (NoSuchAlgorithmException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (NoSuchPaddingException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (InvalidKeyException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (IllegalBlockSizeException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (BadPaddingException e) {
				throw new R2SystemException(e.getMessage());
			}
		}
		return value;
	}

	public static String decrypt(String value) throws R2SystemException {
		if (!StringUtils.isEmpty(value)) {
			// 復号化
			try {
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), ALGORITHM));
				value = jp.co.solnevan.rikunabinext.util.StringUtil.toString(cipher.doFinal(string2Hex(value)));
			}
			catch (NoSuchAlgorithmException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (NoSuchPaddingException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (InvalidKeyException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (IllegalBlockSizeException e) {
				throw new R2SystemException(e.getMessage());
			}
			catch (BadPaddingException e) {
				throw new R2SystemException(e.getMessage());
			}
		}
		return value;
	}

	/**
	 * Synchronized so that only one thread at a time fills the static cache. An empty key read
	 * from the file is replaced by a freshly stored one, and only a second empty result throws.
	 */
	private synchronized static byte[] getKey() throws R2SystemException {
		if (cachedKey == null || cachedKey.length <= 0) {
			File keyFile = new File(getKeyFilePath());
			if (!keyFile.exists()) {
				// 存在しない場合は生成して保存
				cachedKey = store();
			}
			else {
				cachedKey = read();
			}
			if (cachedKey.length <= 0) {
				cachedKey = store();
				if (cachedKey.length <= 0) {
					// 保存失敗。例外を投げる
					throw new R2SystemException("Key length is 0.");
				}
			}
		}
		return cachedKey;
	}

	private static byte[] read() throws R2SystemException {
		return StorageUtil.readBinaryFile(getKeyFilePath());
	}

	/**
	 * The key is written to the file before it is returned, so the cache and the file hold the
	 * same 16 bytes.
	 */
	private static byte[] store() throws R2SystemException {
		try {
			KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
			generator.init(128, rand);
			SecretKey secretKey = generator.generateKey();
			byte[] result = secretKey.getEncoded();
			StorageUtil.saveBinaryFile(getKeyFilePath(), result);
			return result;
		}
		catch (SecurityException e) {
			throw new R2SystemException(e.getMessage());
		}
		catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());
		}
	}

	public static void restore() {
		try {
			// 鍵を削除し、再作成する。
			deleteKey();
			// If store throws, cachedKey stays null and the next getKey call tries again.
			cachedKey = null;
			cachedKey = store();
		}
		catch (R2SystemException e) {
			Logger.exception(e);
		}
	}

	/**
	 * Leaves cachedKey untouched, so this process keeps using the cached key until restore runs.
	 */
	public static boolean deleteKey() {
		return StorageUtil.deleteFile(getKeyFilePath());
	}

	private static String hex2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder(128);
		for (byte b : bytes) {
			// Masking with 0xff makes each byte non-negative: -1 gives "ff" and 10 gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] string2Hex(String value) throws R2SystemException {
		// Odd-length input drops its last character, so "abc" yields the single byte 0xab.
		byte[] buff = new byte[value.length() / 2];
		for (int i = 0, j = 0; i < buff.length; i++, j += 2) {
			try {
				buff[i] = (byte)Integer.parseInt(value.substring(j, j + 2), 16);
			}
			catch (NumberFormatException e) {
				Logger.exception(e);
				throw new R2SystemException(e.getMessage());
			}
		}
		return buff;
	}

	private static String getKeyFilePath() {
		return StorageUtil.createAppFilepath(StorageConfig.getDirectoryName(), FILE);
	}
}
