/*
 * Encrypts and decrypts strings with AES in CBC mode. On the way out, text is UTF-8 encoded,
 * encrypted and then Base64-encoded, and decrypt reverses those steps. Both directions get their
 * Cipher from createCipher, so the same key string must be used for both.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token encryption shared with the server: AES/CBC/PKCS5Padding, the 16-character key doubling as
 * the IV, Base64 text.
 */
public final class TokenCipher {

	private TokenCipher() {
	}

	public static String encrypt(String src, String key) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String src, String key) throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IOException {
		Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
		byte[] decoded;
		try {
			// Base64 errors surface as IllegalArgumentException; they are turned into IOException
			// so callers only see the declared checked exceptions.
			decoded = Base64.decode(src, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		return new String(cipher.doFinal(decoded), "UTF-8");
	}

	private static Cipher createCipher(int mode, String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The same bytes serve as key and IV, and CBC needs a 16-byte IV, so the key must encode
		// to exactly 16 UTF-8 bytes; 16 ASCII characters give 16 bytes, while a non-ASCII
		// character makes the array longer and init throws.
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
