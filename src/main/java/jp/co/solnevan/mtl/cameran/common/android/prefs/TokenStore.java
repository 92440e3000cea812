/*
 * Keeps encrypted token material in its own three-slot PrefStringArray with name suffix ".t",
 * apart from AppPrefs: slot 0 holds a raw key or id, slot 1 the EToken and slot 2 the IdsToken.
 * setTokens decrypts an incoming pair into static temporary fields. getEToken and getIdsToken
 * prefer those temporaries over the stored slots, and commitTokens writes them to slots 1 and 2
 * and then drops them. Cipher work goes through TokenCipher with a key cut to its first 16
 * characters by readValues.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.preference.PrefStringArray;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class TokenStore extends PrefStringArray {

	private static TokenStore instance;

	/**
	 * Static, so every TokenStore instance shares the temporaries, and they stay set until
	 * clearValues runs.
	 */
	private static String temporaryEToken = null;
	private static String temporaryIdsToken = null;

	public TokenStore() {
		this(null);
	}

	public TokenStore(Context context) {
		super(context, StorageConfig.getDirectoryName(), ".t", 3);
	}

	public static synchronized TokenStore loadFromPrefs(Context context) {
		if (instance == null) {
			instance = new TokenStore(context);
		}
		return instance;
	}

	/**
	 * Rejects a null, empty or shorter key; a 20-character key yields its first 16 characters.
	 */
	public static String readValues(String key) throws CoreException {

		if (StringUtils.isEmpty(key) || key.length() < 16) {
			throw new CoreException("Bad key[" + key + "]");
		}
		return key.substring(0, 16);
	}

	/**
	 * Each checked cipher exception becomes a CoreException that carries only its message.
	 */
	private static String encrypt(String src, String key) throws CoreException {
		try {
			return TokenCipher.encrypt(src, readValues(key));
		} catch (InvalidKeyException ex) {
			throw new CoreException(ex.getMessage());
		} catch (UnsupportedEncodingException ex) {
			throw new CoreException(ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new CoreException(ex.getMessage());
		} catch (NoSuchPaddingException ex) {
			throw new CoreException(ex.getMessage());
		} catch (InvalidAlgorithmParameterException ex) {
			throw new CoreException(ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			throw new CoreException(ex.getMessage());
		} catch (BadPaddingException ex) {
			throw new CoreException(ex.getMessage());
		}
	}

	private String decrypt(String src, String key) throws CoreException {

		try {
			return TokenCipher.decrypt(src, readValues(key));
		} catch (InvalidKeyException ex) {
			throw new CoreException(ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			throw new CoreException(ex.getMessage());
		} catch (BadPaddingException ex) {
			throw new CoreException(ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new CoreException(ex.getMessage());
		} catch (NoSuchPaddingException ex) {
			throw new CoreException(ex.getMessage());
		} catch (InvalidAlgorithmParameterException ex) {
			throw new CoreException(ex.getMessage());
		} catch (IOException ex) {
			throw new CoreException(ex.getMessage());
		}
	}

	/**
	 * Encrypts "token,seconds", where seconds is the current time in whole seconds. Example: token
	 * "abc" at 5000 ms gives the plain text "abc,5".
	 */
	public static String createToken(String token, String key) throws CoreException {

		if (StringUtils.isEmpty(token) || StringUtils.isEmpty(key)) {
			throw new CoreException("Bad params:token[" + token + "]" + "key["
					+ key + "]");
		}
		return encrypt(token
				+ ","
				+ Calendar.getInstance().getTimeInMillis() / 1000, key);
	}

	/**
	 * Only resets the two static temporaries; the stored slots are left alone.
	 */
	@Override
	public void clearValues() {
		temporaryEToken = null;
		temporaryIdsToken = null;
	}

	/**
	 * Decrypts with the given key and returns the second comma-separated field, so "a,b,c" gives
	 * "b". A plain text with no comma, or one like "a," whose trailing empty field split drops,
	 * has fewer than two parts and throws.
	 */
	private String decryptPart(String eToken, String raw)
			throws CoreException {

		if (StringUtils.isEmpty(eToken)) {
			throw new CoreException("Bad parameter:token[" + eToken + "]");
		}

		String encToken = decrypt(eToken, raw);
		if (StringUtils.isEmpty(encToken)) {
			throw new CoreException("Bad parameter:"
					+ "encToken[" + encToken + "]");
		}
		String[] tmpArray = encToken.split(",");
		if (tmpArray.length < 2) {
			throw new CoreException("Bad parameter:"
					+ "encToken[" + encToken + "]");
		}
		return tmpArray[1];
	}

	/**
	 * Order matters: the decrypted EToken is the key for the IdsToken, so it must be at least 16
	 * characters long. If the second step throws, the new EToken stays in its temporary field.
	 */
	public void setTokens(String stepKey,
			String eToken, String idsToken) throws CoreException {
		temporaryEToken = decryptPart(eToken, stepKey);
		temporaryIdsToken = decryptPart(idsToken, temporaryEToken);
	}

	public void saveRawKey(String timestamp) throws CoreException {
		setValue(0, timestamp);
	}

	public void saveIdsToken(String idsToken) throws CoreException {
		// Decrypts with the current EToken, taking the temporary one first.
		String idsTokenWrap = decryptPart(idsToken, getEToken());
		setValue(2, idsTokenWrap);
	}

	public String getEToken() {
		String eToken;
		if (StringUtils.isEmpty(temporaryEToken)) {
			eToken = getValue(1);
		} else {
			Logger.info("use temporary EToken");
			eToken = temporaryEToken;
		}
		return eToken;
	}

	public String getIdsToken() {
		String idsToken;
		if (StringUtils.isEmpty(temporaryIdsToken)) {
			idsToken = getValue(2);
		} else {
			Logger.info("use temporary IdsToken");
			idsToken = temporaryIdsToken;
		}
		return idsToken;
	}

	public String encryptWithEToken(String target) throws CoreException {
		return encrypt(target, getEToken());
	}

	public String decryptWithEToken(String target) throws CoreException {
		return decrypt(target, getEToken());
	}

	public String buildIdsToken() throws CoreException {
		return createToken(getIdsToken(), getEToken());
	}

	/**
	 * Commits only when both temporaries are non-empty. Either way they are cleared afterwards, so
	 * a half-set pair is discarded.
	 */
	public void commitTokens() throws CoreException {

		if (StringUtils.isEmpty(temporaryEToken)
				|| StringUtils.isEmpty(temporaryIdsToken)) {
			clearValues();
		} else {
			SparseArray<String> array = new SparseArray<String>();
			array.put(1, temporaryEToken);
			array.put(2, temporaryIdsToken);
			setValues(array);
			clearValues();
		}
	}

	public void clearTokens() {
		// The temporaries are dropped after the cache reset, so getEToken and getIdsToken then
		// read the stored slots.
		resetCache(context);
		clearValues();
	}

	public void save() {
		load(context, key);
	}

	/**
	 * Returns the same single instance as loadFromPrefs.
	 */
	public static TokenStore getInstance(Context context) {
		return loadFromPrefs(context);
	}

	/**
	 * The app name part of a key: its first 16 characters, as readValues.
	 */
	public static String getAppName(String key) throws CoreException {
		return readValues(key);
	}

	public void saveIdsUserId(String idsUserId) throws CoreException {
		// saveRawKey also writes slot 0, so each of the two overwrites the other.
		setValue(0, idsUserId);
	}
}
