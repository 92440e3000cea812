/*
 * Positive-button listener that opens the store through its owner and, for the force-update
 * dialog, then ends the app.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {

	final VersionChecker owner;
	private final boolean forceExit;

	UpdateClickListener(VersionChecker owner) {
		this(owner, false);
	}

	UpdateClickListener(VersionChecker owner, boolean forceExit) {
		this.owner = owner;
		this.forceExit = forceExit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.onUpdateConfirmed();
		// In the code shown, forceExit is true only for the dialog built by showForceUpdateDialog.
		if (this.forceExit) {
			this.owner.exitApp();
		}

	}
}
