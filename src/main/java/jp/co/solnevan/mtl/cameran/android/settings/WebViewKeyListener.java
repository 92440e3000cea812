/*
 * Makes the back key step back through WebView history, and close the screen when no history is
 * left, but only while the host is ready.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.KeyEvent;
import android.view.View;

class WebViewKeyListener implements View.OnKeyListener {
	final WebViewFragment fragment;

	WebViewKeyListener(WebViewFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (fragment.isHostReady()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
				if ( fragment.webView.canGoBack() ) {
					fragment.webView.goBack();
				}
				else {
					fragment.closeDialogFragment();
				}
			}
		}
		// Returns true for every key, so the WebView never handles key events itself.
		return true;
	}
};
