/*
 * Consumes every key event for the terms WebView. Only a back-key release while the host is ready
 * has an effect: it either steps back in the WebView history, restoring the title and close
 * button, or closes the screen through closeDialogFragment.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.KeyEvent;
import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;

class TermsKeyListener implements View.OnKeyListener {
	final TermsFragment owner;

	TermsKeyListener(TermsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (owner.isHostReady()) {
			// Key-down events and all other keys return true as well, so they never reach the
			// WebView's default handling.
			if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			if (owner.webView.canGoBack()) {
				owner.webView.goBack();
				owner.titleView.setText(R.string.label_support_menu_terms);
				owner.applyCloseButton(owner.headerType, owner.backButton);

			} else {
				owner.closeDialogFragment();
			}
		}
		return true;
	}
}
