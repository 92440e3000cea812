/*
 * Holds session data in five AppPrefs slots: session, expiry, refresh value, cookie and session
 * id. Expiry is stored as a long through writeLong. isValid checks the session and its expiry and
 * clears all five slots when either check fails, so calling it can change stored data.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class SessionStore extends PrefsAccessor {

	private static SessionStore instance;

	public static synchronized SessionStore getInstance(Activity activity) {
		if (instance == null) {
			instance = new SessionStore(activity.getApplicationContext());
		}
		return instance;
	}

	public static synchronized SessionStore getInstance(Context context) {
		if (instance == null) {
			instance = new SessionStore(context);
		}
		return instance;
	}

	public SessionStore(Context context) {
		super(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// util section
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public void setSession(String session) throws CoreException {
		writeValue(AppPrefs.sessionKey, session);
	}

	public String getSession() {
		return readValue(AppPrefs.sessionKey);
	}

	/**
	 * isValid compares this value with System.currentTimeMillis, so it must be epoch milliseconds;
	 * -1 stores no value.
	 */
	public void setExpiry(long expiry) throws CoreException {
		writeLong(AppPrefs.expiresAtKey, expiry);
	}

	public long getExpiry() {
		return readLong(AppPrefs.expiresAtKey);
	}

	public void setRefresh(String refresh) throws CoreException {
		writeValue(AppPrefs.refreshKey, refresh);
	}

	public String getRefresh() {
		return readValue(AppPrefs.refreshKey);
	}

	public void setCookie(String cookie) throws CoreException {
		writeValue(AppPrefs.cookieKey, cookie);
	}

	public String getCookie() {
		return readValue(AppPrefs.cookieKey);
	}

	public void setSessionId(String sessionId) throws CoreException {
		writeValue(AppPrefs.sessionIdKey, sessionId);
	}

	public String getSessionId() {
		return readValue(AppPrefs.sessionIdKey);
	}

	/**
	 * Nulls all five session slots in one writeAll call; user, profile and sync slots keep their
	 * values.
	 */
	public void clear() throws CoreException {
		SparseArray<String> array = new SparseArray<String>();
		array.put(AppPrefs.cookieKey, null);
		array.put(AppPrefs.sessionKey, null);
		array.put(AppPrefs.expiresAtKey, null);
		array.put(AppPrefs.refreshKey, null);
		array.put(AppPrefs.sessionIdKey, null);
		writeAll(array);
	}

	/**
	 * Example: a stored expiry of 1000 against a clock of 2000 clears the slots and returns false.
	 * A missing expiry reads as -1, which is below any current clock, so a session without an
	 * expiry is cleared too.
	 */
	public boolean isValid() throws CoreException {
		boolean ret = false;

		if (StringUtils.isEmpty(getSession())) {
			clear();
		} else {
			if (getExpiry() < System.currentTimeMillis()) {
				clear();
			} else
				ret = true;
		}
		return ret;
	}
	/**
	 * getId, getName, getToken and getIconUrl read the cookie, refresh, session and session id
	 * slots under these names.
	 */
	public String getId() {
		return getCookie();
	}

	public String getName() {
		return getRefresh();
	}

	public String getToken() {
		return getSession();
	}

	public String getIconUrl() {
		return getSessionId();
	}

	/**
	 * True while a session is held and its expiry has not passed (the check of isValid, with the
	 * same side effect of clearing an ended session).
	 */
	public boolean isExpired() throws CoreException {
		return isValid();
	}

}
