/*
 * Logs each page-load event of AboutFragment's WebView and ties the fragment's progress UI to it,
 * calling hideHeaderProgress when a page starts and dismissProgress when it finishes.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AboutWebViewClient extends WebViewClient {
	final AboutFragment aboutFragment;

	AboutWebViewClient(AboutFragment about) {
		aboutFragment = about;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.debug(AboutFragment.TAG, "onPageFinished url=%s", url);
		aboutFragment.dismissProgress();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.debug(AboutFragment.TAG, "onPageStarted url=%s", url);
		aboutFragment.hideHeaderProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only logs the error code, description and failing URL before the default handling runs.
		Logger.error(AboutFragment.TAG, "onReceivedError errorCode=%d description=%s failingUrl=%s", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Defers to the default, which returns false, so every link loads inside this same
		// WebView.
		Logger.debug(AboutFragment.TAG, "shouldOverrideUrlLoading url=%s", url);
		return super.shouldOverrideUrlLoading(view, url);
	}

}
