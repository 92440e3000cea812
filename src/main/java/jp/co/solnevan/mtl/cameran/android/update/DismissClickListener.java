/*
 * Click listener for the optional shop dialog's negative button; it does nothing itself, so the
 * dialog closes through the default AlertDialog button behaviour.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final VersionChecker owner;

	DismissClickListener(VersionChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOP
	}
}
