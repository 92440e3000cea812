/*
 * Key listener that makes the Back key cancel the update dialog, but only while its owning
 * fragment is cancelable.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final UpdateDialogFragment fragment;

	DialogKeyListener(UpdateDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key release is handled, so one press triggers one cancel; returning false
		// leaves every other key to default handling.
		if ( this.fragment.isCancelable() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			return true;
		} else {
			return false;
		}
	}
}
