/*
 * Reads and writes the MIXI user ID and screen name in the shared AppTokenInfoManager slots
 * through AppTokenInfoManagerCommon, using one lazily built instance. hasValidToken treats a
 * missing ID as signed out and erases both values, so calling it can change stored data.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/*******************************************************************************
 * MIXIのトークンを管理するクラス
 *******************************************************************************/
public class MixiInfoManager extends AppTokenInfoManagerCommon {
	/**
	 * Built on the first getInstance call; later calls return it and ignore their argument.
	 */
	private static MixiInfoManager sInstance = null;

	public MixiInfoManager(Context context) {
		super(context);
	}

	public synchronized static MixiInfoManager getInstance(Activity activity) {
		if (sInstance == null) {
			// The activity's application context is passed on, not the activity itself.
			sInstance = new MixiInfoManager(activity.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized static MixiInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MixiInfoManager(context);
		}
		return sInstance;
	}

	/**-------------------------------------------------------------------------------------------------
	 * スクリーンネーム
	 * @return
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public String getScreenName() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_MIXI_SCREEN_NAME);
	}

	/**-------------------------------------------------------------------------------------------------
	 * スクリーンネーム
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public void setScreenName(String screenName) throws R2SystemException {
		putString(AppTokenInfoManager.ID_MIXI_SCREEN_NAME, screenName);
	}


	/**
	 * ユーザーID
	 * @return
	 */
	public String getId() throws R2SystemException {
		return getString(AppTokenInfoManager.ID_MIXI_ID);
	}

	/**
	 * ユーザーID
	 */
	public void setId(String id) throws R2SystemException {
		putString(AppTokenInfoManager.ID_MIXI_ID, id);
	}


	/**-------------------------------------------------------------------------------------------------
	 * クリア
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public void clear() throws R2SystemException {
		// Stores null in the ID and screen-name slots only; other MIXI slots, such as the token
		// and secret, are not touched.
		setId(null);
		setScreenName(null);
	}

	/**-------------------------------------------------------------------------------------------------
	 * ユーザーIDの有無を判定する（無い場合はクリアする）
	 * @throws R2SystemException
	 *-------------------------------------------------------------------------------------------------*/
	public boolean hasValidToken() throws R2SystemException {
		// Only the ID is checked. An empty ID also wipes the screen name through clear before
		// false is returned.
		if (StringUtils.isEmpty(getId())) {
			clear();
			return false;
		}
		return true;
	}

}
