/*
 * Click listener that dismisses the dialog passed to its constructor whenever its view is tapped.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	final SmsAuthFragment owner;
	final Dialog dialog;
	
	DialogDismissListener(SmsAuthFragment s, Dialog d) {
		owner = s;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
