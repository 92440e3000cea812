/*
 * Handles the hardware back key for AboutFragment's WebView while isHostReady is true. On key
 * release it steps back in web history, or calls showErrorAndClose when there is no history.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.view.KeyEvent;
import android.view.View;

class AboutKeyListener implements View.OnKeyListener {
	final AboutFragment aboutFragment;

	AboutKeyListener(AboutFragment about) {
		aboutFragment = about;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (aboutFragment.isHostReady()) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (aboutFragment.webView.canGoBack()) {
					aboutFragment.webView.goBack();
				} else {
					aboutFragment.showErrorAndClose();
				}
			}
		}
		// Returning true consumes every key event, including ones ignored above, so the WebView's
		// own key handling never runs.
		return true;
	}

}
