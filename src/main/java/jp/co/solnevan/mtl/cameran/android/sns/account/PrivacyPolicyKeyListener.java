/*
 * Handles WebView key events for PrivacyPolicyFragment: once the host is ready, releasing back
 * steps back in the page history, and when none remains, closes the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.KeyEvent;
import android.view.View;

class PrivacyPolicyKeyListener implements View.OnKeyListener {
	final PrivacyPolicyFragment fragment;

	PrivacyPolicyKeyListener(PrivacyPolicyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (fragment.isHostReady() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (fragment.webView.canGoBack()) {
				fragment.webView.goBack();
			} else {
				fragment.closeDialogFragment();
			}				
		}
		// Returns true for every key, so all key events are consumed, including back key presses.
		return true;
	}
}
