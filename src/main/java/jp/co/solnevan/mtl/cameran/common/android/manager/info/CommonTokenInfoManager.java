/*
 * Keeps an SNS user ID and two cipher tokens, the EToken and the IDS token, in a three-slot
 * TokenFileManager store named ".t". New tokens arrive encrypted: decCommonTokens decrypts the
 * EToken with a uuid-derived key, then decrypts the IDS token with that EToken. Both are held only
 * in static fields until commit writes them to the store or rollback drops them. While staged
 * values exist, the getters prefer them over the stored ones. The EToken's first 16 characters
 * then serve as the key for encodeEToken, decodeEToken and the time-stamped IDS token from
 * getEncodedIdsToken; all cipher work goes through TokenCipher.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;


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
import jp.co.solnevan.mtl.cameran.common.android.manager.TokenFileManager;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenCipher;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/*******************************************************************************
 * アプリ内のTokenを管理するクラス
 *******************************************************************************/
public class CommonTokenInfoManager extends TokenFileManager {
	private static final String FILE = ".t";

	/** SNSのユーザーIDの保存先のID */
	private static final int ID_SNS_USER_ID = 0;

	/** 保管用のETOKENの保存先のID */
	private static final int ID_ETOKEN = 1;

	/** 保管用のIDSトークンの保存先のID */
	private static final int ID_IDSTOKEN = 2;

	/** 最大数 */
	private static final int ID_MAX = 3;

	private static CommonTokenInfoManager sInstance = null;
	/**
	 * Staged EToken set by decCommonTokens. It is static, so all instances share it, and commit or
	 * rollback clears it.
	 */
	private static String mEtoken = null;
	/**
	 * Staged IDS token, set and cleared together with mEtoken.
	 */
	private static String mIdsToken = null;

	public CommonTokenInfoManager() {
		this(null);
	}

	public CommonTokenInfoManager(Context context) {
		// Unlike AppTokenInfoManager, the file name here is a constant, so the context is passed
		// to the superclass as given.
		super(context, StorageConfig.getDirectoryName(), FILE, ID_MAX);
	}

	public synchronized static CommonTokenInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new CommonTokenInfoManager();
		}
		return sInstance;
	}

	public synchronized static CommonTokenInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CommonTokenInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * ETOKENを取得する
	 * @return
	 */
	public String getEToken() throws R2SystemException{
		String result = null;
		// A staged EToken, when present, wins over the stored one, so callers see a newly
		// decrypted key before commit.
		if(StringUtils.isEmpty(mEtoken)){
			result = getToken(ID_ETOKEN);
		}else{
			Logger.verbose("use temporary EToken");
			result = mEtoken;
		}
		return result;
	}

	/**
	 * IDSTOKENを取得する
	 * @return
	 */
	public String getIdsToken() throws R2SystemException {
		String result = null;
		if (StringUtils.isEmpty(mIdsToken)) {
			result = getToken(ID_IDSTOKEN);
		} else {
			Logger.verbose("use temporary IdsToken");
			result = mIdsToken;
		}
		return result;
	}

	/**
	 * 暗号化したIDSTOKENを取得する
	 * @return
	 */
	public String getEncodedIdsToken() throws R2SystemException {
		// The IDS token gets ",<seconds>" appended and is encrypted with the EToken's first 16
		// characters; if either token is empty, an exception is thrown.
		return encToken(getIdsToken(), getEToken());
	}


	/**
	 * ETOKENとIDSTOKENを復号して一時的に保持する
	 * @param uuid
	 * @param eToken
	 * @param idsToken
	 */
	public void decCommonTokens(String uuid, String eToken, String idsToken) throws R2SystemException{
		// Order matters: the uuid unlocks the EToken, and the freshly staged EToken then keys the
		// IDS token, so the stored EToken plays no part. If the second step throws, mEtoken is
		// already replaced while mIdsToken keeps its previous value.
		mEtoken = splitToken(eToken, uuid);
		mIdsToken = splitToken(idsToken, mEtoken);
	}

	/**
	 * ETOKENとIDSTOKENを保存する
	 */
	public void commit() throws R2SystemException{
		// Both staged values must be non-empty. Otherwise nothing is saved and the staged values
		// stay as they are.
		if(!StringUtils.isEmpty(mEtoken) && !StringUtils.isEmpty(mIdsToken)){
			saveToken(ID_ETOKEN, mEtoken);
			saveToken(ID_IDSTOKEN, mIdsToken);
			// Clearing the staging fields makes the getters fall back to the values just saved.
			mEtoken = null;
			mIdsToken = null;
		}
	}

	/**
	 * ETOKENとIDSTOKENのロールバック
	 */
	public void rollback() {
		// Drops the staged tokens without touching the store, so the getters return the previously
		// saved values.
		mEtoken = null;
		mIdsToken = null;
	}

	/**
	 * ETokenで暗号化する
	 * @return
	 */
	public String encodeEToken(String src) throws R2SystemException{
		return encode(src, getEToken());
	}

	/**
	 * ETokenで復号化する
	 * @return
	 */
	public String decodeEToken(String src) throws R2SystemException{
		return decode(src, getEToken());
	}

	/**
	 * IdsTokenを復号して保存する
	 */
	public void setIdsToken(String idsToken) throws R2SystemException{
		// The value is decrypted with the current EToken, staged or stored, and saved at once,
		// bypassing the staging fields and commit.
		String decIdsToken = splitToken(idsToken, getEToken());
		saveToken(ID_IDSTOKEN, decIdsToken);
	}

	/**
	 * Token分割処理
	 * @param token
	 * @param key
	 * @return
	 */
	private String splitToken(String token, String key) throws R2SystemException{
		// Null or empty input is rejected before any decryption.
		if (StringUtils.isEmpty(token)) {
			throw new R2SystemException("Bad parameter:token["+ token +"]");
		}

		String decToken = decode(token, key);
		if (StringUtils.isEmpty(decToken)) {
			throw new R2SystemException("Bad parameter:encToken["+ decToken +"]");
		}

		// The decrypted text is comma-separated and only its second field is kept: "a,b,c" yields
		// "b". Both "a" and "a," throw, because split drops trailing empty fields.
		String[] decTokens = decToken.split("\\,");

        if(decTokens.length < 2){
            throw new R2SystemException("Bad parameter:encToken["+ decToken +"]");
        }

        return decTokens[1];
	}

	/**
	 * トークンを暗号化する
	 * @param token
	 * @param key
	 * @return
	 * @throws R2SystemException
	 */
	private static String encode(String token, String key) throws R2SystemException {
		// Each checked crypto exception is rewrapped as an R2SystemException that carries only the
		// message; the key is first cut to 16 characters by getKey.
		try{
			return TokenCipher.encrypt(token, getKey(key));
		} catch (InvalidKeyException e) {
			throw new R2SystemException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new R2SystemException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new R2SystemException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new R2SystemException(e.getMessage());
		}
	}

	/**
	 * トークンを復号する
	 * @param token
	 * @param key
	 * @return
	 * @throws R2SystemException
	 */
	private String decode(String token, String key) throws R2SystemException {
		try {
			// Same rewrapping as encode, with IOException also caught.
			return TokenCipher.decrypt(token, getKey(key));
		} catch (InvalidKeyException e) {
			throw new R2SystemException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new R2SystemException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new R2SystemException(e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new R2SystemException(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new R2SystemException(e.getMessage());
		} catch (IOException e) {
			throw new R2SystemException(e.getMessage());
		}
	}

	/**
	 * トークンに現在時刻(秒)を付加して暗号化する
	 * @param token
	 * @param key
	 * @return
	 * @throws R2SystemException
	 */
	public static String encToken(String token, String key) throws R2SystemException {
		// パラメータチェック
		if (StringUtils.isEmpty(token) || StringUtils.isEmpty(key)) {
			throw new R2SystemException("Bad params:token[" + token + "]"+ "key[" + key +"]");
		}
		// Seconds since the epoch are appended after a comma. For example, token "abc" at 5000 ms
		// becomes "abc,5" before encryption, the same comma layout that splitToken reads.
		return encode(token + "," + Calendar.getInstance().getTimeInMillis() / 1000, key);
	}

	/**
	 * 16バイトの暗号鍵を取り出す
	 *
	 * @param sKey
	 * @return
	 * @throws R2SystemException
	 */
	public static String getKey(String sKey) throws R2SystemException {
		// パラメータチェック
		if (StringUtils.isEmpty(sKey) || sKey.length() < 16) {
			// Null, empty and shorter-than-16-character keys are all rejected here.
			throw new R2SystemException("Bad key[" + sKey + "]");
		}
		// Only the first 16 characters are used, so a 20-character key and its 16-character prefix
		// give the same key.
		return sKey.substring(0, 16);
	}

	/**
	 * SNSのユーザーIDをセットする
	 * @param id
	 */
	public void setSnsUserId(String id) throws R2SystemException{
		// Saved at once; the SNS user ID has no staging step.
		saveToken(ID_SNS_USER_ID, id);
	}

	/**
	 * SNSのユーザーIDを取得する
	 * @return
	 */
	public String getSnsUserId() throws R2SystemException{
		return getToken(CommonTokenInfoManager.ID_SNS_USER_ID);
	}
}
