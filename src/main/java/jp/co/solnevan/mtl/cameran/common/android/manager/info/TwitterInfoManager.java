/*
 * Reads and writes the Twitter access token, token secret, user ID, screen name, user name and
 * icon path in the shared AppTokenInfoManager slots through AppTokenInfoManagerCommon, using one
 * lazily built instance. Each getter and setter maps to one fixed slot ID, and storing null erases
 * a value. hasValidToken requires both the token and the secret, and clear nulls all six slots.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/*******************************************************************************
 * TwitterのAKを管理するクラス
 *******************************************************************************/
public class TwitterInfoManager extends AppTokenInfoManagerCommon {
	/**
	 * Created on the first getInstance call; later calls ignore the activity or context they are
	 * given.
	 */
	private static TwitterInfoManager sInstance = null; // SingletonPattern
	
	public TwitterInfoManager(Context context) {
		super(context);
	}

	public synchronized static TwitterInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			// The activity's application context is passed on, not the activity itself.
			sInstance = new TwitterInfoManager(activity.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized static TwitterInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TwitterInfoManager(context);
		}
		return sInstance;
	}

	/**-------------------------------------------------------------------------------------------------
	 * アクセストークン
	 * @return
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public String getToken() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_TWITTER_TOKEN);
	}

	/**
	 * アクセストークン
	 */
	public void setToken(String token) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_TOKEN, token);
	}

	/**
	 * アクセストークンシークレット
	 * @return
	 */
	public String getTokenSecret() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_TWITTER_TOKEN_SECRET);
	}

	/**
	 * アクセストークンシークレット
	 */
	public void setTokenSecret(String token) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_TOKEN_SECRET, token);
	}

	/**
	 * ユーザーID
	 * @return
	 */
	public String getId() throws R2SystemException {
		String ret = getString(AppTokenInfoManager.ID_TWITTER_ID);
		try {
			// A stored negative number such as "-1" is reported as null, while "12345" is returned
			// unchanged.
			if (Long.parseLong(ret) < 0) {
				ret = null;
			}
		} catch (NumberFormatException e) {
			// Non-numeric text, and a null slot (Long.parseLong throws NumberFormatException for
			// null), is only logged. The raw value, possibly null, is returned as is.
			Logger.warn(e.getMessage());
		}

		return ret;
	}

	/**
	 * ユーザーID
	 */
	public void setId(String id) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_ID, id);
	}

	/**
	 * スクリーンネーム
	 * @return
	 */
	public String getScreenName() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_TWITTER_SCREEN_NAME);
	}

	/**
	 * スクリーンネーム
	 */
	public void setScreenName(String screenName) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_SCREEN_NAME, screenName);
	}

	/**
	 * ユーザー名
	 * @return
	 */
	public String getUserName() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_TWITTER_USER_NAME);
	}

	/**
	 * ユーザー名
	 */
	public void setUserName(String userName) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_USER_NAME, userName);
	}

	/**-------------------------------------------------------------------------------------------------
	 * ユーザーアイコン
	 * @return
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public String getUserImage() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_TWITTER_USER_IMG);
	}

	/**-------------------------------------------------------------------------------------------------
	 * ユーザーアイコン
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public void setUserImage(String userImg) throws R2SystemException {
		putString(AppTokenInfoManager.ID_TWITTER_USER_IMG, userImg);
	}


	/**-------------------------------------------------------------------------------------------------
	 * トークンの有無を判定する
	 * @return
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public boolean hasValidToken() throws R2SystemException {
		// Both the token and the secret must be non-empty. The user ID is not checked, and nothing
		// is cleared when the check fails.
		if (StringUtils.isEmpty(getToken()) || StringUtils.isEmpty(getTokenSecret())) {
			return false;
		}
		return true;
	}

	/**-------------------------------------------------------------------------------------------------
	 * クリア
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public void clear() throws R2SystemException {
		// Writes null to every Twitter slot this class uses: ID, screen name, token, secret, icon
		// and user name.
		setId(null);
		setScreenName(null);
		setToken(null);
		setTokenSecret(null);
		setUserImage(null);
		setUserName(null);
	}
}
