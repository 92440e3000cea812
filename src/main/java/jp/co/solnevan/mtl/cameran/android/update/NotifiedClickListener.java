/*
 * Negative-button listener of the recommend dialog. It stores the current version under "notified"
 * so that showNotifiedDialog does not show the dialog again for the same version.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class NotifiedClickListener implements DialogInterface.OnClickListener {

	final VersionChecker owner;
	private final SharedPreferences prefs;
	private final String version;

	NotifiedClickListener(VersionChecker owner, SharedPreferences prefs, String version) {
		this.owner = owner;
		this.prefs = prefs;
		this.version = version;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.prefs != null) {

			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString( "notified", this.version );
			// apply writes asynchronously, so the click handler does not block the UI thread.
			editor.apply();
		}
	}
}
