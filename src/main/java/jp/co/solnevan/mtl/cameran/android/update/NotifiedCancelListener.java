/*
 * Cancel listener that stores the given version under "notified" in shared preferences, so that
 * showNotifiedDialog skips this version afterwards.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class NotifiedCancelListener implements DialogInterface.OnCancelListener {

	private final SharedPreferences prefs;
	private final String version;

	NotifiedCancelListener(SharedPreferences prefs, String version) {
		this.prefs = prefs;
		this.version = version;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A null prefs makes this a no-op; the optional shop dialog passes null.
		if (this.prefs != null) {

			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString( "notified", this.version );
			editor.apply();
		}
	}
}
