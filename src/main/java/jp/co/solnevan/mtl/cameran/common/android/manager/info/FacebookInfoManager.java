/*
 * Keeps the Facebook access token, its expiry, the user id, the screen name and the icon under
 * fixed ids of AppTokenInfoManager, using the inherited getString, getLong, putString and putLong.
 * Callers normally take the shared instance from getInstance. hasValidToken combines the token and
 * expiry getters, and clear resets all five values.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/*******************************************************************************
 * FacebookのAKを管理するクラス
 *******************************************************************************/
public class FacebookInfoManager extends AppTokenInfoManagerCommon {
	private static FacebookInfoManager sInstance = null; // SingletonPattern

	public FacebookInfoManager(Context context) {
		super(context);
	}

	/**
	 * Both overloads are synchronized on the class and share one field, so only the first call
	 * creates the instance; this overload stores the application context rather than the activity.
	 */
	public synchronized static FacebookInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new FacebookInfoManager(activity.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized static FacebookInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FacebookInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * アクセストークン
	 */
	public String getToken() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_FACEBOOK_TOKEN);
	}

	/**
	 * アクセストークンの有効期限(ミリ秒). 未設定の場合は -1
	 */
	public long getTokenExpire() throws R2SystemException {
		return getLong(AppTokenInfoManager.ID_FACEBOOK_TOKEN_EXPIRE);
	}

	/**
	 * ユーザーID
	 */
	public String getId() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_FACEBOOK_ID);
	}

	/**
	 * ユーザー名
	 */
	public String getScreenName() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_FACEBOOK_SCREEN_NAME);
	}

	/**
	 * ユーザーアイコン
	 */
	public String getUserImage() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_FACEBOOK_USER_IMG);
	}

	/**
	 * トークンの有無を判定する(有効期限切れは無効)
	 */
	public boolean hasValidToken() throws R2SystemException {
		// A token counts as valid only when it is non-empty and its expiry is -1 (no expiry) or
		// still ahead; with expire = now + 60000 the result is true, and with expire = 0 it is
		// false.
		if (StringUtils.isEmpty(getToken())) {
			return false;
		}
		long expire = getTokenExpire();
		return expire == -1 || expire > System.currentTimeMillis();
	}

	/**
	 * クリア
	 */
	public void clear() throws R2SystemException {
		putString(AppTokenInfoManager.ID_FACEBOOK_ID, null);
		putString(AppTokenInfoManager.ID_FACEBOOK_TOKEN, null);
		putLong(AppTokenInfoManager.ID_FACEBOOK_TOKEN_EXPIRE, -1);
		putString(AppTokenInfoManager.ID_FACEBOOK_SCREEN_NAME, null);
		putString(AppTokenInfoManager.ID_FACEBOOK_USER_IMG, null);
	}
}
