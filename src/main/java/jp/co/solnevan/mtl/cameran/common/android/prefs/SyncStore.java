/*
 * Keeps sync state in two AppPrefs slots, the last sync value and a pending value, both plain
 * strings. resetIfEmpty checks the last sync value and clears both slots when it is empty. Only an
 * Activity can fetch the kept instance through getInstance.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class SyncStore extends PrefsAccessor {

	private static SyncStore instance;

	public static synchronized SyncStore getInstance(Activity activity) {
		if (instance == null) {
			instance = new SyncStore(activity.getApplicationContext());
		}
		return instance;
	}

	public SyncStore(Context context) {
		super(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// util section
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public String getPending() {
		return readValue(AppPrefs.pendingKey);
	}

	public void setPending(String value) throws CoreException {
		writeValue(AppPrefs.pendingKey, value);
	}

	public String getLastSync() {
		return readValue(AppPrefs.lastSyncKey);
	}

	public void setLastSync(String value) throws CoreException {
		writeValue(AppPrefs.lastSyncKey, value);
	}

	/**
	 * Both slots go to null in one writeAll call.
	 */
	public void clearSync() throws CoreException {
		SparseArray<String> array = new SparseArray<String>();
		array.put(AppPrefs.lastSyncKey, null);
		array.put(AppPrefs.pendingKey, null);
		writeAll(array);
	}

	/**
	 * Returns true when a last sync value is stored. Otherwise both slots are cleared, any pending
	 * value included, and the method returns false.
	 */
	public boolean resetIfEmpty() throws CoreException {
		boolean lastSyncExists = false;
		String lastSync = getLastSync();

		// If the value is empty, clear the sync data and start over
		if (StringUtils.isEmpty(lastSync)) {
			clearSync();
		} else {
			lastSyncExists = true;
		}
		return lastSyncExists;
	}

}
