/*
 * Gives subclasses typed access to the shared AppTokenInfoManager slots. Strings pass straight
 * through; longs are stored as decimal text, with -1 meaning no value.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

/*******************************************************************************
 * AppTokenInfoManagerの共通クラス
 *******************************************************************************/
public class AppTokenInfoManagerCommon {
	/**
	 * Static, so every subclass instance reads and writes through the same store; each constructor
	 * call fetches the singleton into it again.
	 */
	private static AppTokenInfoManager mInfo = null;

	protected AppTokenInfoManagerCommon(Context context) {
		mInfo = AppTokenInfoManager.getInstance(context);
	}

	protected void putString(int key, String value) throws R2SystemException {
		mInfo.saveToken(key, value);
	}

	protected String getString(int key) throws R2SystemException {
		return mInfo.getToken(key);
	}

	protected void putLong(int key, long value) throws R2SystemException {
		String text = null;
		// -1 is written as null, so putLong(k, -1) clears the slot and a later getLong(k) yields
		// -1 again.
		if (value == -1) {
			text = null;
		} else {
			text = Long.toString(value);
		}
		mInfo.saveToken(key, text);
	}

	protected long getLong(int key) throws R2SystemException {
		long result = -1;
		String ret = getString(key);

		// An empty or non-numeric slot leaves the -1 default: "1500" gives 1500, but "x" gives -1.
		if (!StringUtils.isEmpty(ret)) {
			try {
				result = Long.parseLong(ret);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
}
