/*
 * Reads and writes the user's slots of the shared AppPrefs: id, token, secret, name, email and
 * phone. getUserId filters out negative ids, hasCredentials and isComplete check which slots are
 * filled, and clear empties all six in one write. The alias getters at the end return the same
 * slots under other names, with getIconUrl reading the phone slot.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class UserStore extends PrefsAccessor {

	private static UserStore instance;

	public static synchronized UserStore getInstance(Activity activity) {
		if (instance == null) {
			instance = new UserStore(activity.getApplicationContext());
		}
		return instance;
	}

	public static synchronized UserStore getInstance(Context context) {
		if (instance == null) {
			instance = new UserStore(context);
		}
		return instance;
	}

	public UserStore(Context context) {
		super(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// util section
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public String getToken() {
		return readValue(AppPrefs.tokenKey);
	}

	public void setToken(String value) throws CoreException {
		writeValue(AppPrefs.tokenKey, value);
	}

	public String getSecret() {
		return readValue(AppPrefs.secretKey);
	}

	public void setSecret(String value) throws CoreException {
		writeValue(AppPrefs.secretKey, value);
	}

	/**
	 * Example: "42" is returned and "-1" becomes null. When a value does not parse, a missing one
	 * included, the parse failure is logged and the value comes back unchanged, so "abc" returns
	 * "abc" and null stays null.
	 */
	public String getUserId() {
		String value = readValue(AppPrefs.userIdKey);

		try {
			if (Long.parseLong(value) < 0) {
				value = null;
			}

		} catch (NumberFormatException e) {
			Logger.warn(e.getMessage());
		}

		return value;
	}

	public void setUserId(String value) throws CoreException {
		writeValue(AppPrefs.userIdKey, value);
	}

	public String getName() {
		return readValue(AppPrefs.nameKey);
	}

	public void setName(String value) throws CoreException {
		writeValue(AppPrefs.nameKey, value);
	}

	public String getEmail() {
		return readValue(AppPrefs.emailKey);
	}

	public void setEmail(String value) throws CoreException {
		writeValue(AppPrefs.emailKey, value);
	}

	public String getPhone() {
		return readValue(AppPrefs.phoneKey);
	}

	public void setPhone(String value) throws CoreException {
		writeValue(AppPrefs.phoneKey, value);
	}

	/**
	 * True only when both token and secret are non-empty.
	 */
	public boolean hasCredentials() {
		return !StringUtils.isEmpty(getToken())
				&& !StringUtils.isEmpty(getSecret());
	}

	/**
	 * Needs token, secret, user id and name all non-empty; a negative user id counts as missing
	 * because getUserId returns null for it.
	 */
	public boolean isComplete() {
		boolean ret = false;
		try {
			if (false) {
				throw (CoreException) null;
			}
			if (StringUtils.isNotEmpty(getToken())
					&& StringUtils.isNotEmpty(getSecret())
					&& StringUtils.isNotEmpty(getUserId())
					&& StringUtils.isNotEmpty(getName())) {
				ret = true;
			}
		} catch (CoreException ex) {
			Logger.logException(ex);
		}
		return ret;
	}

	/**
	 * ユーザIDやユーザ名、電話番号、credentialを初期化する。 (IDSToken/ETokenは対象外)
	 * @throws CoreException
	 */
	public void clear() throws CoreException {
		// Profile, session and sync slots keep their values.
		SparseArray<String> array = new SparseArray<String>();
		array.put(AppPrefs.userIdKey, null);
		array.put(AppPrefs.nameKey, null);
		array.put(AppPrefs.tokenKey, null);
		array.put(AppPrefs.secretKey, null);
		array.put(AppPrefs.phoneKey, null);
		array.put(AppPrefs.emailKey, null);
		writeAll(array);
	}

	/**
	 * getId, getScreenName and getTokenSecret return getUserId, getName and getSecret, so getId
	 * also drops negative ids.
	 */
	public String getId() {
		return getUserId();
	}

	public String getScreenName() {
		return getName();
	}

	public String getTokenSecret() {
		return getSecret();
	}

	public String getIconUrl() {
		return getPhone();
	}

	/**
	 * Same check as hasCredentials: token and secret are set.
	 */
	public boolean isValid() {
		return hasCredentials();
	}

}
