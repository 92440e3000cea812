/*
 * Reads and writes the four profile slots of the shared AppPrefs (name, image, bio and url), with
 * one getter and setter pair per slot. A single ProfileStore is made on the first getInstance call
 * and kept in a static field. AppPrefs.clearProfile empties the same four slots in one call.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.app.Activity;
import android.content.Context;

import calvizo.core.exception.CoreException;

public class ProfileStore extends PrefsAccessor {

	private static ProfileStore instance;

	/**
	 * Uses the application context so the kept instance does not hold the activity; only the first
	 * call's context is used.
	 */
	public static synchronized ProfileStore getInstance(Activity activity) {
		if (instance == null) {
			instance = new ProfileStore(activity.getApplicationContext());
		}
		return instance;
	}

	public static synchronized ProfileStore getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileStore(context);
		}
		return instance;
	}

	protected ProfileStore(Context context) {
		super(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// util section
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public String getProfileName() {
		return readValue(AppPrefs.profileNameKey);
	}

	public void setProfileName(String value) throws CoreException {
		writeValue(AppPrefs.profileNameKey, value);
	}

	public String getProfileImage() {
		return readValue(AppPrefs.profileImageKey);
	}

	public void setProfileImage(String value) throws CoreException {
		writeValue(AppPrefs.profileImageKey, value);
	}

	public String getProfileBio() {
		return readValue(AppPrefs.profileBioKey);
	}

	public void setProfileBio(String value) throws CoreException {
		writeValue(AppPrefs.profileBioKey, value);
	}

	public String getProfileUrl() {
		return readValue(AppPrefs.profileUrlKey);
	}

	public void setProfileUrl(String value) throws CoreException {
		writeValue(AppPrefs.profileUrlKey, value);
	}

}
