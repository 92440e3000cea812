/*
 * Thin wrapper over a private SharedPreferences file of the given name, storing the session as
 * strings.
 */
package com.f.mixiauth;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	
	private SharedPreferences prefs;
	
	public PrefsStore(String name, Context context) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public String getString(String key) {
		// A missing key yields "" rather than null.
		return prefs.getString(key, "");
	}
	
	public void putString2(String key, String value) {
		// apply updates memory at once and writes to disk in the background; a null value removes
		// the key.
		prefs.edit().putString(key, value).apply();
	}
}
