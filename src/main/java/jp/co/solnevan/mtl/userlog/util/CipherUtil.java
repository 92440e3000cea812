/*
 * Encrypts and decrypts strings with AES under a 128-bit key that is generated once, written to a
 * ".k" file in the app2apps directory from StorageUtil, and cached in memory. encrypt turns the
 * ciphertext into lowercase hex, and decrypt parses that hex back to bytes before decrypting.
 * Input that StringUtils.isEmpty reports as empty is returned unchanged. getKey is synchronized
 * and restore locks on the same class monitor, so loading, creating and replacing the key never
 * interleave. Checked crypto exceptions are rethrown as R2SystemException carrying only the
 * message.
 */
package jp.co.solnevan.mtl.userlog.util;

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

import calvizo.core.exception.R2SystemException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.rikunabinext.util.StringUtil;

/**
 * データ暗号化／復号化ユーティリティ
 */
public abstract class CipherUtil {

	private static final String ALGORITHM = "AES";
	private static final String FILE = ".k";

	/**
	 * Holds the key file's bytes after the first getKey. It stays null until then and is reused
	 * only while the key file still exists.
	 */
	private static byte[] cachedKey = null;

	/**
	 * データ暗号化処理<br>
	 * 同一端末においては複合キーが保存されるので再出力用に利用可能
	 * @param data 暗号化文字列
	 * @return 暗号文字列(復号方法:decrypt(暗号済みデータ))
	 * @throws R2SystemException 
	 */
	public static String encrypt(final String data) throws R2SystemException {

		String r = data;

		// Skipping empty input means, for example, that encrypt("") returns "" without touching
		// the key file.
		if (!calvizo.core.http.StringUtils.isEmpty(data)) {
			try {
				// 暗号化
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				// On the first call this may generate a key and save it to disk through store.
				SecretKeySpec sksSpec = new SecretKeySpec(getKey(), ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
				byte[] encrypted = cipher.doFinal(StringUtil.getBytes(r));

				// Each ciphertext byte becomes two hex digits, so 16 encrypted bytes give a
				// 32-character string.
				r = hex2String(encrypted);

			} catch (NoSuchAlgorithmException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (NoSuchPaddingException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (InvalidKeyException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (IllegalBlockSizeException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (BadPaddingException e) {
				throw new R2SystemException(e.getMessage());      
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

		// Empty input is passed through as in encrypt, so decrypt("") returns "".
		if (!calvizo.core.http.StringUtils.isEmpty(data)) {
			try {
				// 復号化
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				SecretKeySpec sksSpec = new SecretKeySpec(getKey(), ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, sksSpec);
				// The input must be hex produced by encrypt under the current key. Text encrypted
				// before restore, or before the key file was deleted, will not decrypt back to the
				// original string.
				byte[] decrypted = cipher.doFinal(string2Hex(data));

				r = StringUtil.toString(decrypted);

			} catch (NoSuchAlgorithmException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (NoSuchPaddingException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (InvalidKeyException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (IllegalBlockSizeException e) {
				throw new R2SystemException(e.getMessage());      
			} catch (BadPaddingException e) {
				throw new R2SystemException(e.getMessage());      
			}

		}

		return r;

	}

	/**
	 * 暗号キー取得
	 * @return キー情報
	 * @throws R2SystemException 
	 */
	private static synchronized byte[] getKey() throws R2SystemException {

		// The file is checked before the cache, so if the file is deleted, the next call writes a
		// new key instead of returning the stale cachedKey.
		File keyFile = new File(getKeyFilePath());
		if (keyFile.exists()) {
			if (cachedKey != null && cachedKey.length > 0) {
				return cachedKey;
			}
			cachedKey = read();
		} else {
			cachedKey = store();
		}

		// Handles a read that yields zero bytes, such as an empty key file. The key is regenerated
		// once, and a second empty result is an error.
		if (cachedKey.length <= 0) {
			cachedKey = store();
			if (cachedKey.length <= 0) {
				throw new R2SystemException("Key length is 0.");
			}
		}
		return cachedKey;

	}

	/**
	 * キー読み込み
	 * @return キー情報
	 * @throws R2SystemException 
	 */
	private static byte[] read() throws R2SystemException {
		return StorageUtil.readBinaryFile(getKeyFilePath());
	}

	/**
	 * キー保存
	 * @return キー情報
	 * @throws R2SystemException 
	 */
	private static byte[] store() throws R2SystemException {
		try {
			byte[] result = null;
			// 暗号鍵の生成
			KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
			// A 128-bit key gives a 16-byte encoded key.
			generator.init(128, rand);
			SecretKey secretKey = generator.generateKey();
			result = secretKey.getEncoded();
			// The key is saved before it is returned, so later loads read the same key from the
			// file.
			StorageUtil.saveBinaryFile(getKeyFilePath(), result);
			return result;
		} catch (SecurityException e) {
			throw new R2SystemException(e.getMessage());      
		} catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());      
		}
	}

	/**
	 * キー復元
	 */
	public static void restore() {
		try {
			// This holds the same monitor as the synchronized getKey, so no caller sees the gap
			// between the key being deleted and the new key being stored.
			synchronized (CipherUtil.class) {
				// 旧ファイルの削除
				deleteKey();
				// 鍵の再生成
				cachedKey = store();
			}
		} catch (R2SystemException e) {
			// A failed regeneration is only logged. Because the file is already gone, the next
			// getKey tries to generate a key again.
			Logger.exception(e);
		}       
	}

	/**
	 * キー削除
	 */
	public static boolean deleteKey() {
		// This leaves cachedKey as it is, but getKey checks the file first, so deleting the key
		// still forces a new one.
		return StorageUtil.deleteFile(getKeyFilePath());
	}

	/**
	 * データ１６進数変換
	 * @param data 変換対象
	 * @return １６進数文字列
	 */
	private static String hex2String(byte[] data) {

		final StringBuilder sb = new StringBuilder(128); // １６進数バッファ

		for (byte b : data) {

			// Masking with 0xff stops negative bytes from printing sign-extended. For example,
			// byte -1 becomes 255 and is written as "ff".
			sb.append(String.format("%02x", b & 0xff));

		}

		return sb.toString();

	}

	/**
	 * データ１６進数変換
	 * @param data 変換対象
	 * @return 復号化文字列
	 * @throws R2SystemException 
	 */
	private static byte[] string2Hex(String data) throws R2SystemException {

		// An odd-length input drops its last character, so "abc" yields a single byte.
		byte[] buff = new byte[data.length() / 2];

		for (int i = 0, j = 0; i < buff.length; i++, j += 2) {

			try {

				String temp = data.substring(j, j + 2);

				// The value is parsed as a short because "80" to "ff" exceed the byte range. The
				// cast then wraps it, so "ff" becomes 255 and then -1.
				short s = Short.parseShort(temp, 16);

				buff[i] = (byte) s;

			} catch (NumberFormatException e) {

				Logger.exception(e);

				throw new R2SystemException(e.getMessage());

			}

		}

		return buff;

	}

	/**
	 * 複合キーパス取得
	 * @return ファイルパス
	 */
	private static String getKeyFilePath() {

		// FILE is appended directly, and no separator is inserted here.
		return StorageUtil.getDirApp2apps() + FILE;

	}

}
