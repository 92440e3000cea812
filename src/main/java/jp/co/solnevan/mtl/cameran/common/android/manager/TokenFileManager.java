/*
 * Reads and writes string tokens by numeric slot id through the inherited getValue and setValue of
 * PrefStringArray, passing its constructor arguments straight to it.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.common.android.preference.PrefStringArray;

import calvizo.core.exception.CoreException;
import calvizo.core.exception.R2SystemException;

/*******************************************************************************
 * トークンを暗号化してファイルとPrefsに保存するクラス(PrefStringArrayの各スロット)
 *******************************************************************************/
public class TokenFileManager extends PrefStringArray {

	public TokenFileManager(Context context, String directory, String fileName, int max) {
		super(context, directory, fileName, max);
	}

	/**
	 * トークンを取得する
	 */
	public String getToken(int id) throws R2SystemException {
		return getValue(id);
	}

	/**
	 * トークンを保存する
	 */
	public void saveToken(int id, String token) throws R2SystemException {
		// setValue may throw CoreException; it is rethrown as R2SystemException with the original
		// as cause, so callers handle one exception type for both reading and saving.
		try {
			setValue(id, token);
		} catch (CoreException e) {
			throw new R2SystemException(e.getMessage(), e);
		}
	}
}
